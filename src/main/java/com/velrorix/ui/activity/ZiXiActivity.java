/*
 * Builds a screen where the user enters a title and body for a new self story, can attach a
 * picture from the gallery or camera, and posts the story to a server. Tapping the save text trims
 * and checks both fields, then calls creatSelfStory. The CLICKABLE flag, set by beginDeal and
 * cleared by endDeal in both HTTP callbacks, blocks a second request while one is pending. If
 * onActivityResult stored a bitmap, upLoadImg saves and uploads it, and createZixiReq runs only
 * once the upload listener hands back the image URL. Without a bitmap the story is posted with an
 * empty image URL. A result of "1" opens MainActivity and finishes this screen.
 */
package com.velrorix.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ZiXiActivity extends TTBaseActivity implements View.OnClickListener {
    // 拍照
    public static final int PHOTOHRAPH = 1;
    // 结果
    public static final int PHOTORESOULT = 3;

    public static final String IMAGE_UNSPECIFIED = "image/*";
    // 从相册选取
    public static final int PHOTOZOOM = 2;
    // 初始状态
    public static final int NONE = 0;
    /**
     * True while no creation request is pending; creatSelfStory returns early while it is false.
     */
    private boolean CLICKABLE = true;
    @InjectView(R.id.textinput_gushi_name)
    TextInputLayout textinputGushiName;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;
    private EditText etTitle;
    private EditText etContent;
    private String zixiTitle;
    private String content;
    /**
     * Generated file name for the upload; it is passed as both arguments to setFilePath.
     */
    private String pic_path;// 图片平台上传路径

    // 图片上传相关
    private UpImgUtil upImgUtil;

    private String commentGroupid;//评论群的id
    /**
     * Last picked or captured bitmap after onActivityResult processing; null means the story is
     * posted without a picture.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's topContentView, and ButterKnife.inject must
        // run before initView because initView reads the injected layouts.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_write_gushi, topContentView);
        ButterKnife.inject(this, view);
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("保存");
        setRighTitleTextColor(getResources().getColor(R.color.pink));
        // 保存
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zixiTitle = etTitle.getText().toString().trim();
                content = etContent.getText().toString().trim();
                // Both fields are required, and because of the trim, whitespace-only input counts
                // as empty.
                if (TextUtils.isEmpty(zixiTitle) || TextUtils.isEmpty(content)) {
                    showToast("请输入内容");
                } else {
                    com.velrorix.utils.T.showShort(ZiXiActivity.this, getString(R.string.please_wait));
                    // The refresh flag is raised here, before the request outcome is known, and
                    // again on success.
                    IMApplication.IS_REFRESH = true;
                    creatSelfStory();
                }

            }

        });
        setTitle("创建自戏");
        initView();
    }

    private void creatSelfStory() {
        // Ignores repeat saves until endDeal runs in an HTTP callback.
        if (!CLICKABLE) {
            return;
        }
        beginDeal();
        upLoadImg();
    }

    private void upLoadImg() {
        if (photo != null) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmSS", Locale.getDefault());
            // The name is the login uid, an underscore, the formatted current time and ".png". For
            // uid 42 that gives "42_" followed by the time string and ".png".
            pic_path = LoginManager.getInstance().getLoginUid(this) + "_" + simpleDateFormat.format(date) + ".png";
            upImgUtil = new UpImgUtil();


            upImgUtil.setFilePath(pic_path, pic_path);
            // The bitmap is saved under pic_path before the upload starts, and the story request
            // is sent from the upload callback with the returned URL.
            upImgUtil.saveHeadImg(photo);

            upImgUtil.upLoadPicture(new HeadImgListener() {
                @Override
                public void notifyImgUploadFinished(String headUrl) {
                    createZixiReq(headUrl);
                }

            });
        } else {
            // No picture was chosen, so an empty string goes out as portraitimg.
            createZixiReq("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 创建自戏
     *
     * @param headUrl 图片链接
     */
    private void createZixiReq(String headUrl) {
        String uid = LoginManager.getInstance().getLoginUid(this);
        RequestParams params = new RequestParams();
        // The form fields come from the trimmed inputs stored by the save handler. groupid is
        // taken from commentGroupid as it stands.
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("portraitimg", headUrl);
        params.addBodyParameter("title", zixiTitle);
        params.addBodyParameter("groupid", commentGroupid);// 评论群
        params.addBodyParameter("content", content);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/CreateSelfStory",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // The flag is reset before parsing, so a malformed response still lets the
                        // user retry.
                        endDeal();
                        try {
                            JSONObject jsonobject = new JSONObject(
                                    response.result);

                            String result = jsonobject.getString("result");

                            // Only the string "1" counts as success, and any other value shows the
                            // failure toast. A missing "result" key throws, which the catch below
                            // logs with no toast.
                            if (result.equals("1")) {
                                showToast("创建成功");
                                IMUIHelper.openActivity(ZiXiActivity.this, MainActivity.class);
                                IMApplication.IS_REFRESH = true;
                                ZiXiActivity.this.finish();
                            } else {
                                showToast("创建失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failure only re-enables saving, with no message shown.
                        endDeal();
                    }
                });
    }

    private void initView() {
        ivAddImage.setOnClickListener(this);
        textinputGushiName.setHint("故事名称(30字以内)");
        textinputIntroduce.setHint("正文");
        // The EditTexts inside the TextInputLayouts are cached here, and the save handler reads
        // them.
        etTitle = textinputGushiName.getEditText();
        etContent = textinputIntroduce.getEditText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
        }
    }

    private void showAddImgDialog() {

        // The dialog's confirm button opens the gallery picker and its cancel button opens the
        // camera.
        new GGDialog().showImgSelcetDialog(this, "创建自戏", "添加图片", new GGDialog.OnDialogButtonClickedListenered() {
            @Override
            public void onConfirmClicked() {
                // 从相册选取
                Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(innerIntent, PHOTOZOOM);
            }

            @Override
            public void onCancelClicked() {
                // 照相
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output URI is supplied, so the camera returns a small bitmap in the "data"
                // extra, which the extras branch below handles.
                startActivityForResult(intent, PHOTOHRAPH);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled pick or capture
        // leaves photo unchanged.
        if (resultCode == NONE) {
            return;
        }
        // With null data nothing is handled, and the super call is skipped as well.
        if (data != null) {
            ContentResolver cr = getContentResolver();
            switch (requestCode) {
                case PHOTOHRAPH:
                case PHOTOZOOM:
                    // The gallery returns a content URI that is decoded here. A capture without a
                    // URI falls through to the extras branch.
                    Uri dataUri = data.getData();
                    if (dataUri != null) {
                        try {
                            photo = MediaStore.Images.Media.getBitmap(cr, dataUri);

                            // The processed bitmap replaces the decoded one, so the same image is
                            // both shown and later uploaded.
                            photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                            Log.d("bitmap option", "bitmap width " + photo.getWidth() + " bitmap height : " + photo.getHeight());
                            ivAddImage.setImageBitmap(photo);
                        } catch (Exception e) {
                            // On a decode or processing error the exception message is shown as a
                            // toast.
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            photo = (Bitmap) bundle.get("data");
                            photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                            ivAddImage.setImageBitmap(photo);
                        } else {
                            Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                            // Returning here also skips the super.onActivityResult call.
                            return;
                        }
                    }
                    break;
                // Result of the crop started by startPhotoZoom. The bitmap is shown as returned,
                // without the display processing used above.
                case PHOTORESOULT:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // 显示裁剪后的图片
                        photo = extras.getParcelable("data");
                        ivAddImage.setImageBitmap(photo);
                    }
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 开始加载
     */
    private void beginDeal() {
        CLICKABLE = false;

    }

    /**
     * 结束加载
     */
    private void endDeal() {

        CLICKABLE = true;
    }

    /**
     * Starts the system crop activity on uri with a 1:1 aspect ratio and a 320 by 320 output.
     * return-data asks for the cropped bitmap in the "data" extra, which the PHOTORESOULT branch
     * reads.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "circle");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTORESOULT);
    }
}
