/*
 * Lets the user write a title and a body, optionally attach a gallery or camera image, and publish
 * them as a self story. Saving checks the text and locks the screen through beginDeal. upLoadImg
 * then either uploads the chosen bitmap and passes its URL on, or goes straight to createZixiReq
 * with an empty image URL. The server reply unlocks the screen through endDeal; on result "1" a
 * creation event is posted on the EventBus and the screen closes. onActivityResult fills the photo
 * field that upLoadImg later reads, and the CLICKABLE flag stops a second save from starting while
 * one is running.
 */
package com.velrorix.ui.activity.add;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.config.GlobalVariable;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CreateZiXiActivity extends TTBaseActivity implements View.OnClickListener {

    @InjectView(R.id.textinput_gushi_name)
    TextInputLayout textinputGushiName;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;

    /**
     * Last image picked or captured, already scaled for display; it stays null until a pick
     * succeeds, and null means publish without an image.
     */
    private Bitmap photo;
    /**
     * NONE is compared with resultCode, where 0 is the value of Activity.RESULT_CANCELED, so a
     * cancelled pick is ignored.
     */
    public static final int NONE = 0;
    /**
     * Request code for the camera intent, handled together with PHOTOZOOM in onActivityResult.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private EditText etTitle;
    private EditText etContent;

    private String zixiTitle;
    private String content;

    /**
     * Always reset to an empty string before a request and sent as the groupid parameter.
     */
    private String commentGroupid;
    private Logger logger = Logger.getLogger(CreateZiXiActivity.class);

    private ProgressBar mProgressBar;
    private ScrollView mRootScrollView;

    private UpImgUtil upImgUtil;

    /**
     * Cleared by beginDeal and set again by endDeal, so the save listener ignores taps while an
     * upload or request is running.
     */
    private boolean CLICKABLE = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is only built when the base class reports no restart is needed; otherwise no
        // views or listeners are set.
        if (!super.isNeedRestart()) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View mParentView = inflater.inflate(R.layout.activity_write_gushi, topContentView);
            // Injection has to come before initView, which reads the injected layouts.
            ButterKnife.inject(this, mParentView);

            setLeftButton(R.drawable.back_default_btn);
            setRighTitleText("保存");
            setRighTitleTextColor(getResources().getColor(R.color.pink));

            // The left button and the back key both go through the same confirmation dialog.
            topLeftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });

            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Trimming makes whitespace-only input count as empty, so it gets the prompt
                    // toast instead of being sent.
                    zixiTitle = etTitle.getText().toString().trim();
                    content = etContent.getText().toString().trim();
                    if (TextUtils.isEmpty(zixiTitle) || TextUtils.isEmpty(content)) {
                        showToast("请输入内容");
                    } else if (CLICKABLE) {

                        // The screen is locked before any network work starts, so every later path
                        // has to call endDeal to unlock it.
                        beginDeal();
                        GlobalVariable.currentActivity = GlobalVariable.CurrentActivity.ACTIVITY_CREATE_ZIXI;
                        T.showShort(CreateZiXiActivity.this, getString(R.string.please_wait));

                        // The refresh flag is set before the outcome is known, so it stays set
                        // even if publishing fails.
                        IMApplication.IS_REFRESH = true;
                        createSelfStory();
                    }
                }
            });

            setTitle("创建自戏");

            initView();
        }
    }

    /**
     * Every publish starts with an empty group id, then continues through the image step, which in
     * turn issues the create request.
     */
    private void createSelfStory() {
        commentGroupid = "";
        upLoadImg();
    }

    private void upLoadImg() {

        // Without a photo, the upload is skipped and portraitimg is sent as an empty string.
        if (photo != null) {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
            // The file name joins the login uid, an underscore and the current time plus ".png",
            // and the same string is passed as both arguments of setFilePath.
            String PIC_PATH = LoginManager.getInstance().getLoginUid(this) + "_" + format.format(date) + ".png";
            upImgUtil = new UpImgUtil();
            upImgUtil.setFilePath(PIC_PATH, PIC_PATH);
            upImgUtil.saveHeadImg(photo);
            upImgUtil.upLoadPicture(new HeadImgListener() {

                @Override
                public void notifyImgUploadFinished(String picUrl) {
                    // An empty URL from the uploader is treated as a failed upload: a network
                    // toast is shown and the screen is unlocked, and no create request is sent.
                    if (!TextUtils.isEmpty(picUrl)) {
                        createZixiReq(picUrl);
                    } else {
                        Toast.makeText(getApplicationContext(), "网络异常,请检查网络连接", Toast.LENGTH_LONG).show();
                        endDeal();
                    }
                }

            });
        } else {
            createZixiReq("");
        }
    }


    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("要退出当前页面吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Back never closes the screen directly; only the dialog's confirm button calls finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
        }
        return false;
    }

    /**
     * The request carries the uid, the image URL (possibly empty), the trimmed title and content,
     * and the group id set in createSelfStory.
     */
    private void createZixiReq(String picUrl) {

        String uid = LoginManager.getInstance().getLoginUid(this);

        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("portraitimg", picUrl);
        params.addParams("title", zixiTitle);
        params.addParams("groupid", commentGroupid);
        params.addParams("content", content);

        OkHttpClientManager.postAsy("http://203.0.113.1:10001/CreateSelfStory",
                params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Unlocking first means the screen is usable again whatever the reply
                        // holds.
                        endDeal();

                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a result value of "1" counts as success: it records the
                            // analytics event, posts TYPE_CREATE_PLAY for subscribers and closes
                            // the screen.
                            if (object.getString("result").equals("1")) {
                                UMUtils.markClickEvent(CreateZiXiActivity.this, "2_readme_2");

                                CreateStoryTopicEvent event = new CreateStoryTopicEvent();
                                event.eventType = CreateStoryTopicEvent.Event.TYPE_CREATE_PLAY;
                                EventBus.getDefault().post(event);

                                finish();
                            } else {
                                endDeal();
                            }
                            // The server's describe text is shown on both success and failure.
                            showToast(object.getString("describe"));
                        } catch (Exception e) {
                            endDeal();
                            logger.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport errors unlock the screen without telling the user.
                        endDeal();
                    }
                });
    }

    /**
     * The title and content fields are taken from the injected TextInputLayouts, so this must run
     * before the save listener can read them.
     */
    private void initView() {

        ivAddImage.setOnClickListener(this);

        textinputGushiName.setHint("故事名称(30字以内)");
        textinputIntroduce.setHint("正文(4000字以内)");
        // The hints set above give the length limits, 30 characters for the title and 4000 for the
        // body, but nothing in this class enforces them.
        etTitle = textinputGushiName.getEditText();
        etContent = textinputIntroduce.getEditText();

        mProgressBar = (ProgressBar) findViewById(R.id.create_zixi_progress_bar);
        mRootScrollView = (ScrollView) findViewById(R.id.sv_create_zixi);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The image view is the only view that uses this activity as its click listener.
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
        }
    }

    private void showAddImgDialog() {


        // The confirm button opens the gallery with PHOTOZOOM and the cancel button opens the
        // camera with PHOTOHRAPH, so either choice ends up in onActivityResult.
        new GGDialog().showImgSelcetDialog(CreateZiXiActivity.this, "创建自戏", "添加图片", new GGDialog.OnDialogButtonClickedListenered() {
            @Override
            public void onConfirmClicked() {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                } catch (ActivityNotFoundException e) {
                    T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
                    logger.e(e.toString());
                }
            }

            @Override
            public void onCancelClicked() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PHOTOHRAPH);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result or a missing intent leaves the current photo unchanged.
        if (resultCode == NONE) {
            return;
        } else {
            if (data == null) {
                return;
            }
        }

        ContentResolver resolver = this.getContentResolver();

        switch (requestCode) {
            case PHOTOHRAPH:
            // A gallery pick returns a content Uri; a camera capture launched without an output
            // Uri returns a small bitmap in the "data" extra instead, which the null-Uri branch
            // handles.
            case PHOTOZOOM:

                Uri photoUri = data.getData();
                if (photoUri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        photo = (Bitmap) bundle.get("data");

                        // Both branches scale the bitmap with ImageUtil before showing it, so the
                        // uploaded image is the scaled one.
                        photo = ImageUtil.getBigBitmapForDisplay(photo, this);

                        ivAddImage.setImageBitmap(photo);

                    } else {
                        Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    try {
                        photo = MediaStore.Images.Media.getBitmap(resolver, photoUri);

                        photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                        Log.d("bitmap option", "bitmap width " + photo.getWidth() + " bitmap height : " + photo.getHeight());

                        ivAddImage.setImageBitmap(photo);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                break;
            case PHOTORESOULT:

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photo = (Bitmap) bundle.getParcelable("data");
                    ivAddImage.setImageBitmap(photo);
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns the right title into a publishing label, disables the scroll view, shows the progress
     * bar and blocks further saves until endDeal.
     */
    private void beginDeal() {
        setRighTitleText("发布中");
        mRootScrollView.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        CLICKABLE = false;
    }

    /**
     * Reverses every step of beginDeal; calling it more than once has no further effect.
     */
    private void endDeal() {
        setRighTitleText("保存");
        mRootScrollView.setEnabled(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        CLICKABLE = true;
    }
}
