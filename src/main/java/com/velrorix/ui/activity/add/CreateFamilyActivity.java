/*
 * Screen for creating a family: the user types a name and an introduction and picks an avatar
 * image from the gallery. Tapping the image asks for storage write permission if needed and starts
 * the picker; onActivityResult decodes the chosen image into photo and re-checks whether the
 * confirm text is enabled. Tapping the confirm text, once a photo exists, locks the form with
 * beginDeal and runs createFamily, which hands the bitmap to UpImgUtil to save and upload, then
 * sends name, intro and the returned avatar in a PUT request. Request outcomes reach mHandler,
 * whose message 0 closes the screen and message 1 shows the error and unlocks the form through
 * endDeal.
 */
package com.velrorix.ui.activity.add;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CreateFamilyActivity extends TTBaseActivity implements View.OnClickListener {
    private ProgressBar mProgressBar;
    private ScrollView mRootScrollView;
    private Logger logger = Logger.getLogger(CreateFamilyActivity.class);
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Only PHOTOZOOM is passed when the picker is started here, while onActivityResult also
     * accepts PHOTOHRAPH and PHOTORESOULT; NONE equals Activity.RESULT_CANCELED (0) and is
     * compared against the result code, not the request code.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    @InjectView(R.id.textinput_family_name)
    TextInputLayout textinputFamilyName;
    @InjectView(R.id.textinput_anhao)
    TextInputLayout textinputAnhao;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    private EditText et_title;
    private EditText et_info;
    private String groupId;
    /**
     * Submit lock: beginDeal clears it and endDeal sets it again, so a second tap on the confirm
     * text while a request is running does nothing.
     */
    private boolean CLICKABLE=true;
    /**
     * Avatar chosen in onActivityResult; both the confirm check and createFamily need it non-null.
     */
    private Bitmap photo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated and bound only when the base activity does not ask for a restart;
        // otherwise initView is skipped and the injected fields stay null.
        if (!super.isNeedRestart()) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_create_zixi, topContentView);
            // Binding must come before initView, which dereferences the injected TextInputLayouts.
            ButterKnife.inject(this, view);
            initView();
        }
    }
    private void initView() {
        setTitle("创建家族");
        setLeftButton(R.drawable.ic_act_close);
        setRighTitleText("完成");

        righTitleTxt.setOnClickListener(this);
        textinputFamilyName.setHint("家族名称(30字以内)");
        textinputAnhao.setHint("尊贵用户特权码(没有可不填)");
        textinputIntroduce.setHint("家族介绍");
        ivAddImage.setOnClickListener(this);
        et_title = textinputFamilyName.getEditText();
        et_info = textinputIntroduce.getEditText();
        mProgressBar = (ProgressBar) findViewById(R.id.create_zixi_progress_bar);
        mRootScrollView = (ScrollView) findViewById(R.id.sv_create_zixi);
        // Only the title field is watched, so edits to the introduction never change the confirm
        // state.
        TextWatcher observor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Confirm is active only when the title has at least one character and an
                    // avatar is loaded; the same check runs after an image is picked, since either
                    // condition can be the last one met.
                    setRightConfirm(et_title.getText().length()>0&&photo!=null);
            }
        };
        et_title.addTextChangedListener(observor);
        righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
        righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
            case R.id.right_txt:
                // The photo check runs before the lock check, so a missing avatar always shows the
                // prompt; the title length is not checked on this path.
                if (photo==null){
                    Toast.makeText(this,"请选择家族头像",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!CLICKABLE){
                    break;
                }
                // beginDeal runs first so the lock is set before the upload starts.
                beginDeal();
                createFamily();
                break;
        }
    }

    private void showAddImgDialog() {
        // From API 23 on, a missing permission is requested at runtime and the method returns
        // without opening the picker; the picker opens only when the permission is already granted
        // or the device runs an earlier release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_UNSPECIFIED);// 开启Pictures画面Type设定为image
            // Request code PHOTOZOOM sends the result into the shared picker branch of
            // onActivityResult.
            startActivityForResult(intent, PHOTOZOOM);// 直接进入手机中的照片库
        } catch (android.content.ActivityNotFoundException e) {
            com.velrorix.utils.T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
            logger.e(e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick (result code 0) or a result without an Intent returns early and leaves
        // photo unchanged.
        if (resultCode == NONE) {
            return;
        }

        if (data == null) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
            case PHOTOHRAPH: // 当选择拍照时调用
            case PHOTOZOOM: // 当选择文件时候调用
                // With no Uri the bitmap is taken from the "data" extra; with a Uri it is decoded
                // through the ContentResolver. Both paths scale it with ImageUtil before showing
                // it.
                Uri originalUri = data.getData();
                if (originalUri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                        return;
                    }
                    photo = (Bitmap) bundle.get("data");
                    photo=ImageUtil.getBigBitmapForDisplay(photo,this);
                    ivAddImage.setImageBitmap(photo);

                } else {
                    // If getBitmap throws, photo keeps its previous value, so the confirm check
                    // below reflects whatever image was already loaded.
                    try {
                        photo = MediaStore.Images.Media.getBitmap(resolver,originalUri);
                        photo=ImageUtil.getBigBitmapForDisplay(photo,this);
                        ivAddImage.setImageBitmap(photo);
                    } catch (Exception e) {
                        com.velrorix.utils.T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
                    }

                }
                setRightConfirm(et_title.getText().length()>0&&photo!=null);
                break;
            // Takes the "data" parcelable as it is, without scaling, and does not re-check the
            // confirm state.
            case PHOTORESOULT:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = extras.getParcelable("data");
                    ivAddImage.setImageBitmap(photo);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
/**
 * Puts the screen into its busy state; endDeal undoes each step and runs on every failure path,
 * while success closes the activity instead.
 */
private void beginDeal(){
    setRighTitleText("创建中");
    mRootScrollView.setEnabled(false);
    mProgressBar.setVisibility(View.VISIBLE);
    CLICKABLE=false;

}
private void endDeal(){
    setRighTitleText("保存");
    mRootScrollView.setEnabled(true);
    mProgressBar.setVisibility(View.INVISIBLE);
    CLICKABLE=true;
}
/**
 * Created along with the activity on the main thread, so messages posted from the network
 * callbacks are handled on that thread; what 1 carries the error text in obj.
 */
private Handler mHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                Toast.makeText(getApplicationContext(),"创建成功",Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1:
                Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                endDeal();
                break;
        }
    }
};
    private void createFamily(){
        // The file name is the login uid, an underscore, the current time formatted with the
        // pattern below, and ".png"; the same string is passed as both arguments of setFilePath.
        final Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmSS", Locale.getDefault());
        String pic_path = LoginManager.getInstance()
                .getLoginUid(this) + "_" + sdf.format(date) + ".png";
        final UpImgUtil upImgUtil = new UpImgUtil();
        upImgUtil.setFilePath(pic_path, pic_path);
        upImgUtil.saveHeadImg(photo);
        upImgUtil.upLoadPicture(new HeadImgListener() {
            @Override
            public void notifyImgUploadFinished(String avatar) {
                // A null avatar is treated as a network error, and the form is unlocked directly
                // here rather than through mHandler.
                if (avatar==null){
                    T.show(getApplicationContext(),"网络错误，请稍后重试",Toast.LENGTH_SHORT);
                    endDeal();
                }else {
                    // Name and intro are trimmed before sending; the text in textinputAnhao is not
                    // part of the request.
                    HashMap<String,String> params=new HashMap<>();
                    params.put("name",et_title.getText().toString().trim());
                    params.put("intro",et_info.getText().toString().trim());
                    params.put("avatar",avatar);
                    ClientManager.getInstance().put("http://star.example/api/v3/family/create",
                            params, new ClientManager.ClientResponse<EnResultBase>() {
                                @Override
                                public Type getType() {
                                    return EnResultBase.class;
                                }

                                @Override
                                public void onSucess(EnResultBase result) {
                                    // Every outcome goes through mHandler, so the toast, finish
                                    // and endDeal run on the handler's thread.
                                    if (result.isResultOk()){
                                        mHandler.sendEmptyMessage(0);
                                    }else {
                                        mHandler.obtainMessage(1,result.getErrMsg()).sendToTarget();
                                    }
                                }

                                @Override
                                public void onError(int code, String result) {
                                    mHandler.obtainMessage(1,"请稍后重试").sendToTarget();
                                }

                                @Override
                                public void onFailed(Request request, IOException e) {
                                    mHandler.obtainMessage(1,"请稍后重试").sendToTarget();
                                }
                            });
                }
            }
        });

    }

}
