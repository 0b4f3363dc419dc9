/*
 * Shows a story member's role card (role name, career, gender, description and portrait) and, when
 * the member is the logged-in user, lets them pick a new portrait, rename the role or switch
 * roles. onCreate builds the views, reads the intent extras and then fills the card. For the
 * user's own card it first tries the cached data from YXAuthPlayManager; otherwise it posts a
 * PersonDetail request whose parsed bean is handed to mHandler for display. A portrait change runs
 * as a chain of activity results: gallery or camera, then RnCropActivity writing to mCropUri, then
 * upload through CreateStoryManager, then changeRoleInfo with the uploaded URL.
 */
package com.velrorix.newdevelop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.MySceneInfoJsonBean;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.ui.activity.add.story.CreateStoryManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectDialog;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;
import com.velrorix.utils.UpImgUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class SceneMyRoleInfoActivity extends TTBaseActivity implements View.OnClickListener{

    /**
     * Request code for SceneRoleNameEditActivity; onActivityResult matches it to refresh the name
     * label.
     */
    private static final int EDITNAMERESULT = 101;

    /**
     * Set in initData when personId equals the logged-in uid; onClick checks it so that another
     * member's card can be viewed but not edited.
     */
    private boolean isMine;
    private String personId;
    private String storyId;
    private String groupId;

    private RelativeLayout rl_edit_name;
    private TextView tv_change_role;
    private TextView tv_role_type;
    private TextView tv_gender;
    private TextView tv_name;
    private TextView tv_abstract;
    private ImageView iv_portrait;
    private ImageView iv_right_arror;
    private ImageView iv_camer;
    private TextView tvTitle;
    private ProgressBar pb_upload;

    /**
     * Filled either from the YXAuthPlayManager cache or from the PersonDetail response; mHandler
     * message 0 reads it to fill the views.
     */
    private MySceneInfoJsonBean mySceneInfoJsonBean;
    private String mRoleName;

    /**
     * Prefix of the SharedPreferences key that isChangeRoleEnable reads; the logged-in uid is
     * appended after an underscore.
     */
    public static String changeRoleTime = "changeRoleTime";

    private String picPath;
    private Bitmap photo;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    /**
     * 上传图片
     */
    private CreateStoryManager mPhotoManager;

    private YXAuthPlayManager mManager;

    /**
     * Output file for the camera; set just before the capture intent starts and read back when
     * PHOTOHRAPH returns, so it stays valid only for the latest capture.
     */
    private String capturePath;
    private final int PHOTOHRAPH = 1;// 拍照
    private final int PHOTOZOOM = 2; // 缩放
    private final int PHOTO_CUT = 3;// 剪切
    private final int REQUEST_CAMERA = 4;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Fixed output target for every crop, created once in onCreate; the crop result (request 69)
     * is read from here rather than from the returned intent.
     */
    private Uri mCropUri;

    /**
     * The three IDs travel as string extras; initData reads them back under the same keys, so both
     * places must change together.
     */
    public static void openSelf(Activity activity, String personId, String storyId, String groupId) {
        Intent intent = new Intent(activity, SceneMyRoleInfoActivity.class);
        intent.putExtra("PERSON_ID", personId);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must run before initData, which writes to tvTitle and other
        // views. initData must run before the cache check, because it sets personId.
        mManager = YXAuthPlayManager.instance();
        initView();
        initData();
        mCropUri = UpImgUtil.getCacheUri(this, null);
        mPhotoManager = CreateStoryManager.getInstance();
        // The cache is used only for the user's own card. Cached permission data must be present,
        // and personId must equal the logged-in uid. Other cards always come from the server.
        if (mManager.getCachePermission() != null && personId.equals(LoginManager.getInstance().getLoginUid(this))) {
             mySceneInfoJsonBean = mManager.getAuthData();
        }
        if (mySceneInfoJsonBean == null) {
             requestHttpData();
        } else {
            // Cached data is posted to the handler, not bound directly, so both the cached and the
            // network path fill the views through message 0.
            mHandler.sendEmptyMessage(0);
        }

    }

    private void initView() {
        setContentView(R.layout.activity_scene_my_auth_role_info);
        rl_edit_name = (RelativeLayout) findViewById(R.id.rl_scene_name_my_role_info);
        tv_change_role = (TextView) findViewById(R.id.tv_scene_change_role);
        tv_role_type = (TextView) findViewById(R.id.tv_scene_role_type);
        tv_gender = (TextView) findViewById(R.id.tv_scene_gender);
        tv_name = (TextView) findViewById(R.id.tv_scene_name);
        tv_abstract = (TextView) findViewById(R.id.tv_scene_abstract_my_role_info);
        iv_portrait = (ImageView) findViewById(R.id.iv_scene_my_role_info);
        iv_right_arror = (ImageView) findViewById(R.id.iv_scene_role_info_right_arror);
        iv_camer = (ImageView) findViewById(R.id.iv_scene_camer_my_role_info);
        pb_upload = (ProgressBar) findViewById(R.id.pb_scene_my_role_info);
        rl_edit_name.setOnClickListener(this);
        tv_change_role.setOnClickListener(this);
        iv_portrait.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title_authrole);
        // The back button is looked up here and not kept in a field; its click reaches onClick
        // under iv_back_authrole.
        findViewById(R.id.iv_back_authrole).setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        personId = intent.getStringExtra("PERSON_ID");
        storyId = intent.getStringExtra("STORY_ID");
        groupId = intent.getStringExtra("GROUP_ID");
        // With an empty personId neither branch runs, so isMine stays false and the layout keeps
        // its default title and controls.
        if (!TextUtil.isEmpty(personId)) {
            if (personId.equals(LoginManager.getInstance().getLoginUid(this))) {
                isMine = true;
                tvTitle.setText(getResources().getString(R.string.scene_my_info));
                if (iv_camer != null) {
                    iv_camer.setVisibility(View.VISIBLE);
                }
            } else {
                isMine = false;
                tvTitle.setText(getResources().getString(R.string.scene_ta_info));
                // Another member's card turns off name editing, hides the arrow and camera badge,
                // and relabels the change-role button. In onClick, that button then opens the
                // member's user page.
                rl_edit_name.setClickable(false);
                iv_right_arror.setVisibility(View.GONE);
                tv_change_role.setText(getResources().getString(R.string.scene_see_ta_home));
                if (iv_camer != null) {
                    iv_camer.setVisibility(View.GONE);
                }
            }
        }
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        // Round portrait options with a placeholder taken from DrawableCache entry 3 and a corner
        // value of 20; they are used both for the first display and after an upload.
        displayImageOptions = ImageLoaderUtil.getRoundOptions(DrawableCache.getInstance(this).getDrawable(3), 20);
    }


    /**
     * Message codes: 0 binds mySceneInfoJsonBean to the views, 1 shows a load failure, 2010 a save
     * success, and 2011 a save failure. This handler is also passed to changeRoleInfo after a
     * portrait upload.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null bean leaves the views untouched. The portrait is requested only when
                    // its URL is non-empty, so the placeholder remains otherwise.
                    if (mySceneInfoJsonBean != null) {
                        mRoleName = mySceneInfoJsonBean.getRolename();
                        tv_role_type.setText(mySceneInfoJsonBean.getRolecareer());
                        tv_gender.setText(mySceneInfoJsonBean.getGender());
                        tv_name.setText(mySceneInfoJsonBean.getRolename());
                        tv_abstract.setText(mySceneInfoJsonBean.getRoledesc());
                        if (!TextUtil.isEmpty(mySceneInfoJsonBean.getPortrait())) {
                            imageLoader.displayImage(mySceneInfoJsonBean.getPortrait(),iv_portrait,displayImageOptions);
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "获取数据失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2010:
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2011:
                    // A 2011 message that carries an object shows that object's text; without one,
                    // a generic server-error toast is shown.
                    if (msg.obj == null){
                        Toast.makeText(getApplicationContext(), "服务器错误,请稍候重试", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_authrole:
                finish();
                break;
            case R.id.iv_scene_my_role_info:
                // Tapping the portrait goes straight to the gallery picker under PHOTOZOOM; the
                // picked image then passes through crop before any upload.
                if (isMine) {
                    UMUtils.markClickEvent(this, "3_1_MyDetail_ImageChange");
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                }
                break;
            case R.id.rl_scene_name_my_role_info:
                if (isMine){
                    UMUtils.markClickEvent(this,"3_1_MyDetail_NameChange");
                    // The name editor opens only once role data has loaded, and its result comes
                    // back under EDITNAMERESULT.
                    if (mySceneInfoJsonBean != null){
                        SceneRoleNameEditActivity.openSelf(this,storyId,groupId,EDITNAMERESULT);
                    }
                }
                break;
            case R.id.tv_scene_change_role:
                if (isMine) {
                    UMUtils.markClickEvent(this, "3_1_MyDetail_RoleChange");
                    // The daily limit is checked again just below, so a toast appears both before
                    // and after the decision to open SceneSelectRoleActivity.
                    if (isChangeRoleEnable()){
                        Toast.makeText(this,"每天只可更换一次哦",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"今天已经更换过角色,不能再操作了哦",Toast.LENGTH_SHORT).show();
                    }
                    if (isChangeRoleEnable()) {
                        SceneSelectRoleActivity.openSelf(this, storyId, groupId,mManager.getAuthTitle());
                    }else {
                        Toast.makeText(this,"一天只能更换一次角色哦",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    IMUIHelper.openUserInfo(this,personId);
                }
                break;
        }
    }

    /**
     * 判断是否可以更换角色,每天只能更换一次
     */
    private boolean isChangeRoleEnable() {
        // The key is per user: a uid of "42" gives "changeRoleTime_42", so each account on the
        // device has its own last-change record.
        String timeStartFlag = changeRoleTime + "_" + LoginManager.getInstance().getLoginUid(SceneMyRoleInfoActivity.this);
        String timeTemp = SharedPreferenceUtils.getStringData(SceneMyRoleInfoActivity.this, timeStartFlag, "");
        // The default is to allow the change. An empty stored value, or one that fails to split
        // into three integers, leaves this true, because the exception is swallowed.
        boolean isChangeRole = true;
        if (!TextUtil.isEmpty(timeTemp)) {
            try {
                String[] timeA = timeTemp.split("-");
                // The stored value is split on "-" into three numbers, which DateUtil.isDateAfter
                // compares in the order stored.
                isChangeRole = DateUtil.isDateAfter(Integer.valueOf(timeA[0]), Integer.valueOf(timeA[1]), Integer.valueOf(timeA[2]));
            } catch (Exception e) {
            }
        }
        return isChangeRole;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera opens only for request code 0, whatever the contents of grantResults.
        if (requestCode == 0){
            getImageFromCamera();
        }
    }

    /**
     * 拍照获取图片
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the capture intent never starts and only a toast is
        // shown, so capturePath keeps its earlier value.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String out_file_path = Environment.getExternalStorageDirectory() + "/yuxi_temp";
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A millisecond timestamp names each capture, so repeated shots in yuxi_temp do not
            // overwrite each other.
            capturePath = Environment.getExternalStorageDirectory() + "/yuxi_temp/" + System.currentTimeMillis() + ".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.8);
            startActivityForResult(getImageByCamera, PHOTOHRAPH);
        } else {
            T.show(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, so the chain stops
        // without changing the card.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PHOTOHRAPH://拍照时，设置裁剪
                    try {
                        // The file the camera wrote at capturePath is wrapped in a URI through
                        // UpImgUtil and sent to the cropper. Any exception is printed and the
                        // chain ends there.
                        Uri uri = UpImgUtil.getCacheUri(this, capturePath);
                        crop(uri);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case PHOTOZOOM:
                    if (data != null) {
                        Uri uri = data.getData();
                        // Some pickers return no URI but a thumbnail bitmap in the "data" extra.
                        // That bitmap is saved to a file so the cropper gets a URI as well.
                        if (uri == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                try {
                                    Bitmap bitmap = (Bitmap) bundle.get("data");
                                    picPath = ImageUtil.saveBitmapImg(bitmap);
                                    uri = UpImgUtil.getCacheUri(this, picPath);
                                    crop(uri);
                                    if (!bitmap.isRecycled()) {
                                        try {
                                            bitmap.recycle();
                                            System.gc();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The return skips the "no image" toast after the fallback branch,
                                // whether or not the crop started.
                                return;
                            }
                            T.show(getApplicationContext(), "没有图片", Toast.LENGTH_SHORT);
                        } else {
                            crop(uri);
                        }
                    }

                    break;
                case 69:
                    // Crop results are read back from mCropUri, which crop() passed to the cropper
                    // as its output target.
                    final Uri resultUri = mCropUri;
                    if (resultUri != null) {
                        Bitmap bitmap = decodeUriAsBitmap(resultUri);
                        // The cropped image is decoded, saved by ImageUtil to a new path, and
                        // loaded again from that path. Upload starts only if both the path and the
                        // bitmap exist.
                        picPath = ImageUtil.saveBitmapImg(bitmap);
                        photo = ImageUtil.getPathBitmap(this, picPath, true);


                        if (picPath != null && photo != null) {
                            pb_upload.setVisibility(View.VISIBLE);
                            // On success, the portrait view shows the uploaded URL and
                            // changeRoleInfo receives it with an empty name argument; the result
                            // reaches mHandler as 2010 or 2011. On failure, only the spinner is
                            // hidden.
                            mPhotoManager.setUploadImageListener(new CreateStoryManager.UploadImageListener() {
                                @Override
                                public void uploadImgSuccess() {
                                    imageLoader.displayImage(mPhotoManager.getImgSaveUrl(),iv_portrait,displayImageOptions);
                                    mManager.changeRoleInfo(storyId, groupId, "", mPhotoManager.getImgSaveUrl(),mHandler);
                                    pb_upload.setVisibility(View.GONE);
                                }

                                @Override
                                public void uploadImgFailed() {
                                    pb_upload.setVisibility(View.GONE);
                                }
                            });
                            // The path and bitmap are handed to the shared CreateStoryManager
                            // before uploadImage starts, since the upload works from the state set
                            // on it.
                            mPhotoManager.setPicPath(picPath);
                            mPhotoManager.saveLoadImage(photo);
                            mPhotoManager.uploadImage();
                            try {
                                if (!photo.isRecycled()) {
                                    photo.recycle();
                                    System.gc();
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                    break;
                case EDITNAMERESULT:
                    // The label is refreshed from the bean already in memory; no new data is
                    // fetched here.
                    tv_name.setText(mySceneInfoJsonBean.getRolename());
                    break;
            }
        }
    }

    /**
     * 弹出 获取图片dialog
     */
    private void showAddImgDialog() {
        SelectDialog dialog = new SelectDialog(this);
        dialog.setParams(OnDialogSelect.TypesPhoto, new OnDialogSelect() {
            @Override
            public void onSelect(String item) {
                // The first TypesPhoto entry means the camera. From Android M on, the camera
                // permission is checked first and requested under REQUEST_CAMERA if missing; any
                // other entry opens the gallery.
                if (TypesPhoto[0].equals(item)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA);
                        } else {
                            getImageFromCamera();
                        }
                    } else {
                        getImageFromCamera();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                }
            }
        });
        dialog.show();
    }
    /**
     * 裁剪图片方法实现
     */
    private void crop(Uri uri) {
        //裁剪后保存到文件中
        Bundle bundle = RnCropActivity.getDefaultConfig();
        // The uCrop extras ask for a square crop (1:1) capped at 400 by 400 pixels. The cropper
        // writes its output to mCropUri and answers under request code 69.
        bundle.putParcelable("com.yalantis.ucrop.InputUri",uri);
        bundle.putParcelable("com.yalantis.ucrop.OutputUri",mCropUri);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioX",1.0f);
        bundle.putFloat("com.yalantis.ucrop.AspectRatioY",1.0f);
        bundle.putInt("com.yalantis.ucrop.MaxSizeX",400);
        bundle.putInt("com.yalantis.ucrop.MaxSizeY",400);

        Intent intent = new Intent(this, RnCropActivity.class);
        intent.putExtras(bundle);

        startActivityForResult(intent, 69);
    }



    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            // A missing URI target returns null, and null is also returned if BitmapFactory cannot
            // decode the stream. The caller passes the result on without checking it.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }


    /**
     * 请求数据
     */
    private void requestHttpData(){
        // No request is sent for an empty personId, so the card stays blank.
        if (!TextUtil.isEmpty(personId)) {
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid",personId);
            params.addParams("token","110");
            params.addParams("storyid",storyId);
            OkHttpClientManager.postAsy("http://api.service.example:10001/PersonDetail",params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        mySceneInfoJsonBean = new Gson().fromJson(response,MySceneInfoJsonBean.class);
                        if (mySceneInfoJsonBean != null) {
                            // The card is bound only when status.result equals "100"; any other
                            // status leaves the views unchanged with no message. Parsing errors
                            // show the load-failure toast.
                            if (mySceneInfoJsonBean.getStatus().getResult().equals("100")) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }catch (Exception e){
                        T.show(getApplicationContext(), "获取数据失败,请稍后重试", Toast.LENGTH_SHORT);
                    }

                }

                @Override
                public void onError(Request request, Exception e) {
                    // Network errors show the same failure toast as a parse error, and the card
                    // stays empty.
                    T.show(SceneMyRoleInfoActivity.this, "获取数据失败,请稍后重试", Toast.LENGTH_SHORT);
                }
            });
        }
    }


}
