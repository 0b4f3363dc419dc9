/*
 * Shows a story's outline for editing: it fetches the story's details from the server, fills the
 * header views and lets the user open a sub-editor for the title, intro, main story, main
 * characters or rules, each launched for a result. The intent supplies the story id, the creator
 * id and the caller's relation, and the read permission comes from shared preferences keyed by the
 * story id. A RESULT_OK from any sub-editor reloads the data, and a picked gallery image is
 * scaled, shown, saved, uploaded and then sent to the server as the new cover. storyParentEntity
 * stays null until the first successful response, and the section click handlers use that to
 * refuse clicks until data has arrived.
 */
package com.velrorix.ui.activity.story;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.entity.StoryParentEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryEditActivity extends TTBaseActivity {


    /**
     * Records JSON and parsing failures from the response handlers, which otherwise fail silently.
     */
    private Logger logger = Logger.getLogger(StoryEditActivity.class);

    private TextView tv_title, tv_creatorName, tv_createTime, tv_intro;
    private ImageView action_fave;
    private ImageView iv_apply_play;
    private ImageView storyInfoImg;
    /**
     * Filled from the latest successful GetStoryInfo response.
     */
    private String introContent;
    private String title;
    private String storyimg;
    /**
     * Comes from the launching intent under the key "STORY_ID" and keys every request and the
     * stored permission.
     */
    private String storyId;
    /**
     * Comes from the intent; createView replaces null with "none" before comparing it.
     */
    private String relation;
    /**
     * Either "1" or "0" as a string; it is set in onCreate before initView reads it for the label
     * and is updated by the read-right result.
     */
    private String permission;
    /**
     * Created in createView and cleared at the start of every info response.
     */
    private ArrayList<StoryParentEntity> storyParentEntityList;
    private String portrait;
    private String creatorId;
    private  ScrollView mScrollView;//页面的scrollview
    /**
     * Rebuilt on each successful response; while null, every section row except role apply only
     * shows a wait toast.
     */
    private StoryParentEntity storyParentEntity;
    /**
     * Set only when the server sends "0" or "1"; any other value leaves the previous state, which
     * may still be null.
     */
    private Boolean isPraised;
    /**
     * True for the owner or the creator; it is forwarded to every sub-editor under "IS_ADMIN".
     */
    private boolean IS_ADMIN = false;
    private ImageView ivBackBtn;
    private TextView tvGroupPermission;
    /**
     * Set only when the read permission actually changes, so finish can tell the caller to
     * refresh.
     */
    private boolean isNeedRefresh = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, nothing is read or built and the screen stays
        // empty.
        if (!super.isNeedRestart()) {
            storyId = getIntent().getStringExtra("STORY_ID");
            creatorId = getIntent().getStringExtra("CREATOR_ID");
            relation = getIntent().getStringExtra("relation");
            // The default of true means a story with no stored value is treated as "1".
            if(SharedPreferenceUtils.getBooleanDate(getApplicationContext(),storyId,true)){
                permission = "1";
            }else{
                permission = "0";
            }
            // The request is asynchronous, so it is sent before createView runs, and its handler
            // relies on the views and list that createView creates.
            initData();
            createView();

        }
    }

    /**
     * Inflates the layout into the base class's content area, binds the views and decides admin
     * rights.
     */
    private void createView() {
        storyParentEntityList = new ArrayList<StoryParentEntity>();
        LayoutInflater.from(this).inflate(R.layout.activity_story_edit, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("编辑剧大纲");
        // Fetched before initView so it can be compared against the creator id below.
        String loginId = LoginManager.getInstance().getLoginUid(this);
        initView();
        // Null values become "none" so the equals calls below cannot throw; "none" never equals
        // "owner".
        if(relation==null){
            relation = "none";
        }
        if(creatorId==null){
            creatorId = "none";
        }
        // For example, relation "member" with creatorId equal to the login uid still grants admin
        // rights.
        if (relation.equals("owner") || creatorId.equals(loginId)) {
            //权限设置
            IS_ADMIN = true;
            findViewById(R.id.storyGroup).setVisibility(View.GONE);
            findViewById(R.id.ll_person_setting).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_person_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //权限设置
                    IMUIHelper.openStoryPersonSettingModuleActivity(StoryEditActivity.this,storyId);


                }
            });

            //阅读权限
            findViewById(R.id.rlReadQx).setVisibility(View.VISIBLE);
            // Passes the current "1"/"0" value; onActivityResult reads the changed value back
            // under request code 222.
            findViewById(R.id.rlReadQx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMUIHelper.openReadRightSettingActivity(StoryEditActivity.this,storyId,permission);
                }
            });
        }
        // Only stored here; no other method in this class uses the scroll view.
        mScrollView = (ScrollView) findViewById(R.id.scroll);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Every exit path, including the back button and a failed cover update, goes through here, so
     * the refresh flag is always returned. Without the flag the default result is left unchanged.
     */
    @Override
    public void finish() {
        if(isNeedRefresh){
            Intent data = new Intent();
            data.putExtra("STORY_DETAIL_NEED_REFRESH",isNeedRefresh);
            setResult(RESULT_OK,data);
        }
        super.finish();
    }

    /**
     * Binds views and click handlers; it reads permission, so onCreate must set that first.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.title);
        tv_creatorName = (TextView) findViewById(R.id.creatorname);
        tv_createTime = (TextView) findViewById(R.id.createtime);
        tv_intro = (TextView) findViewById(R.id.intro);
        tvGroupPermission = (TextView) findViewById(R.id.tvGroupPermission);
        // "1" shows the on label; every other value, including null, shows the off label.
        if("1".equals(permission)){
            tvGroupPermission.setText("打开");
        }else{
            tvGroupPermission.setText("关闭");
        }
        storyInfoImg = (ImageView)this.findViewById(R.id.ivStoryEditStoryImg);
        ivBackBtn =  (ImageView)this.findViewById(R.id.left_btn);
        ivBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the cover image starts picking a new one.
        storyInfoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddImgDialog();
            }
        });
        // The title and intro rows open the same StoryIntroActivity and differ only in "type",
        // sending the current text under "intro".
        findViewById(R.id.storyName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storyParentEntity == null){
                    Toast.makeText(StoryEditActivity.this, "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(StoryEditActivity.this, StoryIntroActivity.class);
                    intent.putExtra("IS_ADMIN",IS_ADMIN);
                    intent.putExtra("storyid", storyId);
                    intent.putExtra("type", "title");
                    intent.putExtra("intro", storyParentEntity.getTitle());
                    // All section editors use request code 0, so a RESULT_OK from any of them
                    // reloads the story in onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });
        findViewById(R.id.storyIntro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storyParentEntity == null){
                    Toast.makeText(StoryEditActivity.this, "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(StoryEditActivity.this, StoryIntroActivity.class);
                    intent.putExtra("IS_ADMIN",IS_ADMIN);
                    intent.putExtra("storyid", storyId);
                    intent.putExtra("type", "intro");
                    intent.putExtra("intro", storyParentEntity.getIntro());
                    startActivityForResult(intent, 0);
                }
            }
        });
        // The main story and main character editors receive the creator id instead of any current
        // text.
        findViewById(R.id.storyMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storyParentEntity == null){
                    Toast.makeText(StoryEditActivity.this, "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(StoryEditActivity.this, MainStoryActivity.class);
                    intent.putExtra("creatorid", creatorId);
                    intent.putExtra("storyid", storyId);
                    intent.putExtra("IS_ADMIN",IS_ADMIN);
                    startActivityForResult(intent, 0);
                }
            }
        });
        findViewById(R.id.mianPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storyParentEntity == null){
                    Toast.makeText(StoryEditActivity.this, "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(StoryEditActivity.this, MainPersonActivity.class);
                    intent.putExtra("creatorid", creatorId);
                    intent.putExtra("storyid", storyId);
                    intent.putExtra("IS_ADMIN",IS_ADMIN);
                    startActivityForResult(intent, 0);
                }
            }
        });
        findViewById(R.id.storyRule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(storyParentEntity == null){
                    Toast.makeText(StoryEditActivity.this, "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(StoryEditActivity.this, RuleStoryActivity.class);
                    intent.putExtra("IS_ADMIN",IS_ADMIN);
                    intent.putExtra("storyid", storyId);
                    intent.putExtra("rule", storyParentEntity.getRule());
                    startActivityForResult(intent, 0);
                }
            }
        });
        // Needs only a non-empty story id, not the loaded entity.
        findViewById(R.id.role_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(storyId)) {
                    ApplyRoleAdminActivity.openSelf(StoryEditActivity.this, storyId,"");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result (resultCode 0) is ignored, as is a gallery return that carries no
        // intent.
        if (resultCode == 0 || (requestCode == PHOTOZOOM && data == null)) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
            // Result from a section editor; only RESULT_OK triggers a reload, and any other code
            // is ignored.
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        initData();
                        break;
                    default:
                        break;
                }
                break;
            // The camera wrote the full image to capturePath, so it is decoded from that file,
            // scaled for display, shown and uploaded. On any exception the old image stays.
            case PHOTOHRAPH:
                try {
                    FileInputStream fis = new FileInputStream(capturePath);
                    photo = BitmapFactory.decodeStream(fis);
                    photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                    storyInfoImg.setImageBitmap(photo);
                    upLoadImg();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTOZOOM:
                // A gallery result either carries a content URI or, if not, an inline bitmap under
                // the "data" extra.
                Uri uri = data.getData();
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        try {
                            photo = (Bitmap) bundle.get("data");
                            photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                            storyInfoImg.setImageBitmap(photo);
                            upLoadImg();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // Loads the full image through the content resolver; any failure is shown
                        // as a toast with the exception message.
                        photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                        photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                        Log.d("bitmap option", "bitmap width " + photo.getWidth() + " bitmap height : " + photo.getHeight());
                        storyInfoImg.setImageBitmap(photo);
                        upLoadImg();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

                break;
            // The bitmap is only displayed here; unlike the other image cases, nothing is
            // uploaded.
            case PHOTORESOULT:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = (Bitmap)extras.getParcelable("data");
                    storyInfoImg.setImageBitmap(photo);
                }
                break;
            // Example: permission is "1" and the setting screen returns "0", so the label switches
            // to off and the refresh flag is set; returning "1" again changes nothing.
            case 222:
                //阅读权限设置的回调
                String content = data.getStringExtra("READ_RIGHT");
                if(content!=null&&!content.equals(permission)){
                    isNeedRefresh = true;
                    permission = content;
                    if("1".equals(permission)){
                        tvGroupPermission.setText("打开");
                    }else{
                        tvGroupPermission.setText("关闭");
                    }

                }
                break;
        }

    }
    //网络相关
    private void initData() {
        // Without a story id no request is sent, and storyParentEntity stays null.
        if (!TextUtils.isEmpty(storyId)) {
            OkHttpClientManager.RequestParams param = new OkHttpClientManager.RequestParams();
            param.addParams("uid", LoginManager.getInstance().getLoginUid(this));
            param.addParams("storyid", storyId);
            param.addParams("token", "110");
            OkHttpClientManager.postAsy("http://api.storyapp.example:10001/GetStoryInfo", param.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared before parsing, so a failed response still leaves the list empty.
                    storyParentEntityList.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a result of "1" updates the screen; any other value leaves the
                        // views and the entity as they were.
                        if (jsonObject.getString("result").equals("1")) {
                            SimpleDateFormat msgFormat = new SimpleDateFormat("MM-dd HH:mm");
                            // createtime is read as seconds and multiplied by 1000 because the
                            // formatter takes milliseconds; for example, 90 becomes 90000 and is
                            // printed as month-day hour:minute in the device time zone.
                            String msgCreatetime = msgFormat.format(Long.parseLong(jsonObject.get("createtime").toString()) * 1000);
                            tv_creatorName.setText(jsonObject.get("creatorname").toString());
                            tv_createTime.setText(msgCreatetime);
                            introContent = jsonObject.get("intro").toString();
                            title = jsonObject.get("title").toString();

                            String ispraisedbyuser = jsonObject.get("ispraisedbyuser").toString();
                            //0未被点过赞 1被点过赞
                            if (ispraisedbyuser.equals("0")) {
                                isPraised = false;
                            } else if (ispraisedbyuser.equals("1")) {
                                isPraised = true;
                            }

                            tv_title.setText(title);
                            portrait = jsonObject.get("portrait").toString();
                            storyimg = jsonObject.get("storyimg").toString();

                            // The entity is assigned before its fields are set, so an exception
                            // below, such as a missing "rule" key, leaves a partly filled entity
                            // that the click handlers will accept.
                            storyParentEntity = new StoryParentEntity();
                            // A non-numeric id throws NumberFormatException, which the catch below
                            // logs.
                            storyParentEntity.setId(Integer.valueOf(jsonObject.get("id").toString()));
                            storyParentEntity.setTitle(title);
                            storyParentEntity.setPortrait(portrait);
                            storyParentEntity.setPraisenum(jsonObject.get("praisenum").toString());
                            storyParentEntity.setIntro(introContent);
                            storyParentEntity.setCreatetime(jsonObject.get("createtime").toString());
                            storyParentEntity.setCreatorid(jsonObject.get("creatorid").toString());
                            storyParentEntity.setIspraisedByUser(jsonObject.get("ispraisedbyuser").toString());
                            storyParentEntity.setRule(jsonObject.get("rule").toString());
                            JSONArray array = jsonObject.getJSONArray("groups");
                            for(int i = 0;i<array.length();i++){
                                array.getJSONObject(i);

                            }

                            // Loads the cover from the storyimg URL into the image view, with a
                            // cached drawable as the placeholder.
                            ImageLoader imageLoader = ImageLoaderUtil.getImageLoaderInstance();
                            Drawable defaultDrawable = DrawableCache.getInstance(getApplicationContext()).getDrawable(3);
                            DisplayImageOptions options = ImageLoaderUtil.getOptions(defaultDrawable);
                            imageLoader.displayImage(storyimg, storyInfoImg, options);
                        }
                    } catch (Exception e) {
                        logger.e(e.toString());
                    }
                }

                // Network failures are ignored, so the screen keeps its previous content.
                @Override
                public void onError(Request request, Exception e) {

                }
            });
        }
    }



    /**
     * Sends behavior "1" when isPraised is true and "0" otherwise; a null argument throws on
     * unboxing before any request is sent.
     */
    private void PraiseStory(Boolean isPraised) {
        OkHttpClientManager.RequestParams param = new OkHttpClientManager.RequestParams();
        param.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        param.addParams("storyid", storyId);
        if (isPraised) {
            param.addParams("behavior", "1");
        } else {
            param.addParams("behavior", "0");
        }
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/PraiseStory", param.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The toast appears only for result "1"; other results and parse errors give
                    // no feedback to the user.
                    if (jsonObject.getString("result").equals("1")) {
                        Toast.makeText(StoryEditActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /****
     * 上传图片相关
     * **/
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are the request codes matched in onActivityResult;
     * the section editors use 0.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    private UpImgUtil upImgUtil;
    /**
     * Holds the latest picked or captured bitmap and is shared between onActivityResult and
     * upLoadImg.
     */
    private Bitmap photo;
    private String pic_path;
    /**
     * Set by getImageFromCamera before the camera starts and read when PHOTOHRAPH returns.
     */
    private String capturePath;

    /**
     * Does nothing when photo is null. Otherwise it names the file from the login uid plus the
     * formatted current time, for example uid 42 gives "42_" + time + ".png". It saves the bitmap
     * under that name, uploads it and hands the returned URL to changeInfo.
     */
    private void upLoadImg() {
        if (photo != null) {
            Date date = new Date();
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
            String time = dataFormat.format(date);
            pic_path = LoginManager.getInstance().getLoginUid(this) + "_" + time + ".png";
            // A new helper is created for each upload, and saveHeadImg must run before
            // upLoadPicture so the file exists.
            upImgUtil = new UpImgUtil();
            upImgUtil.setFilePath(pic_path, pic_path);
            upImgUtil.saveHeadImg(photo);
            upImgUtil.upLoadPicture(new HeadImgListener() {
                @Override
                public void notifyImgUploadFinished(String url) {
                    changeInfo(url);
                }
            });
        }
    }

    /**
     * Sends the uploaded URL as the story's new content with type "3", and the server's result
     * decides the toast.
     */
    private void changeInfo(String url) {
        OkHttpClientManager.RequestParams param = new OkHttpClientManager.RequestParams();
        param.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        param.addParams("content", url);
        param.addParams("storyid", storyId);
        param.addParams("type", "3");
        param.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/ModifyStory", param.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1")) {
                        Toast.makeText(getApplicationContext(), "剧情图片修改成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "剧情图片修改失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // A network error only shows the exception text, and the screen stays open.
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    private void showAddImgDialog() {
        // On API 23 and later without write-storage permission, it only asks for it with code 101
        // and does not open the picker, so the user must tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
        }else{
            try {
                // Opens the image gallery picker; its result comes back as PHOTOZOOM.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
            } catch (ActivityNotFoundException e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 starts the camera; every other code, including 101, is ignored.
        if (requestCode == 0) {
            getImageFromCamera();
        }
    }

    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // Runs only when external storage is mounted; otherwise a toast asks the user to insert a
        // card.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 调用系统的拍照功能
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path = Environment.getExternalStorageDirectory() + "/yuxi_temp";
            File dir = new File(out_file_path);
            // The temp folder is created if it is missing, so the camera has a place to write its
            // file.
            if (!dir.exists())
                dir.mkdirs();
            // Named from the current millisecond time so repeated captures do not overwrite each
            // other.
            capturePath = Environment.getExternalStorageDirectory() + "/yuxi_temp/" + System.currentTimeMillis() + ".jpg";
            // EXTRA_OUTPUT makes the camera write the full image to capturePath instead of
            // returning a thumbnail, which is why the PHOTOHRAPH case reads that file.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.8);
            startActivityForResult(getImageByCamera, PHOTOHRAPH);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }
}
