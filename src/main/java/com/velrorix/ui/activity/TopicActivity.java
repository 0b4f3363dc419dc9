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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.base.TTBaseActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起话题界面
 * 上传话题
 */
public class TopicActivity extends TTBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. NONE is 0, the same value as
     * Activity.RESULT_CANCELED.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 选择图片
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private Bitmap photo;
    @InjectView(R.id.textinput_topic_name)
    TextInputLayout textinputTopicName;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;
    private EditText editTitle;
    private EditText editConent;
    private UpImgUtil upImgUtil;
    private String pic_path;
    private String title;
    private String content;
    /**
     * Id of the group created for this topic. It is set on CREATE_GROUP_OK and sent as "groupid".
     */
    private int gId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_topic, topContentView);
        ButterKnife.inject(this, view);
        // Registered here and unregistered in onDestroy. Group creation results arrive through
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // imService stays null until onIMServiceConnected runs, and createGroup depends on it.
        imServiceConnector.connect(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        textinputTopicName.setHint("发起话题" + "(30" + "字以内)");
        textinputIntroduce.setHint("话题内容");
        ivAddImage.setOnClickListener(this);
        editTitle = textinputTopicName.getEditText();
        editConent = textinputIntroduce.getEditText();
        setTitle("发起话题");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("发布");
        setRighTitleTextColor(getResources().getColor(R.color.pink));
        setRighTitleTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so input that is only whitespace counts as empty.
                title = editTitle.getText().toString().trim();
                content = editConent.getText().toString().trim();
                if (!TextUtils.isEmpty(title)
                        && !TextUtils.isEmpty(content)) {
                    // The publish button stays disabled until the chain ends. Group failure or
                    // timeout, request failure and a result other than "1" all enable it again.
                    setRighTitleTextClickable(false);
                    // Publishing is a chain: create a group, then on CREATE_GROUP_OK upload the
                    // image if there is one, then post the topic with the group id.
                    createGroup(title);
                } else {
                    T.showShort(TopicActivity.this, "请填写完整内容");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
        }
    }

    private void showAddImgDialog() {
        // The confirm button opens the gallery and the cancel button opens the camera.
        new GGDialog().showImgSelcetDialog(this, "发起话题", "添加图片",
                new GGDialog.OnDialogButtonClickedListenered() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        startActivityForResult(intent, PHOTOZOOM);
                    }

                    @Override
                    public void onCancelClicked() {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        startActivityForResult(intent, PHOTOHRAPH);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NONE equals RESULT_CANCELED (0), so a cancelled pick or capture stops here.
        if (resultCode == NONE)
            return;
        if (data == null)
            return;  //防止报错
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
            case PHOTOHRAPH:// 当选择拍照时调用
            case PHOTOZOOM: // 当选择图片时候的操作
                // A camera capture may return no data URI and only a bitmap in the "data" extra.
                // That case is handled first.
                Uri uri = data.getData();
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        photo = (Bitmap) bundle.get("data"); // 得到bitmap图片
                        photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                        ivAddImage.setImageBitmap(photo);
                        // Leaves the switch and skips the URI load below.
                        break;
                    }
                    Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // An error while loading or scaling the image is shown as a toast instead of
                    // being thrown.
                    photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                    photo = ImageUtil.getBigBitmapForDisplay(photo, this);
                    Log.d("bitmap option", "bitmap width " + photo.getWidth() + " bitmap height : " + photo.getHeight());
                    ivAddImage.setImageBitmap(photo);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case PHOTORESOULT:// 返回的结果
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = extras.getParcelable("data");
                    ivAddImage.setImageBitmap(photo);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTopic() {
        // Without a chosen image the topic is posted with an empty imgurls value.
        if (photo != null) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
            // The name is the login id, an underscore, the formatted time and ".png". For example,
            // id 42 gives "42_" followed by the time digits and ".png".
            pic_path = IMLoginManager.instance().getLoginId() + "_" + sdf.format(date) + ".png";
            upImgUtil = new UpImgUtil();
            upImgUtil.setFilePath(pic_path, pic_path);
            upImgUtil.saveHeadImg(photo);
            // The topic request waits for the upload callback so that imgurls carries the uploaded
            // URL.
            upImgUtil.upLoadPicture(new HeadImgListener() {
                @Override
                public void notifyImgUploadFinished(String picUrl) {
                    createTopicReq(picUrl);
                }
            });
        } else {
            createTopicReq("");
        }
    }

    private void createTopicReq(String path) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        param.addBodyParameter("title", title);
        param.addBodyParameter("imgurls", path);
        param.addBodyParameter("groupid", gId + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/PublishTopic",
                param,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Enabled again first, so the button works after any response, including
                        // unparsable JSON.
                        setRighTitleTextClickable(true);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String result = jsonObject.getString("result");
                            if (result.equals("1")) {
                                T.showShort(TopicActivity.this, "发布成功");
                                IMApplication.IS_REFRESH = true;
                                finish();
                            } else {
                                T.showShort(TopicActivity.this, "发布失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        setRighTitleTextClickable(true);
                        T.showShort(TopicActivity.this, "发布失败");
                    }
                });
    }

    /**
     * The group's only member is the current user, and its name is the topic title.
     */
    private void createGroup(String value) {
        Set<Integer> list = new HashSet<>();
        IMGroupManager groupManager = imService.getGroupManager();
        int loginId = imService.getLoginManager().getLoginId();
        list.add(loginId);
        groupManager.reqCreateTempGroup(value, list);
    }

    private IMService imService;
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * 群聊创建的结果会触发此函数
     */
    public void onEventMainThread(GroupEvent event) {
        // Any CREATE_GROUP_OK received while this screen is registered starts the topic upload
        // with that group's id.
        switch (event.getEvent()) {
            case CREATE_GROUP_OK:
                gId = event.getGroupEntity().getPeerId();
                createTopic();
                break;
            case CREATE_GROUP_FAIL:
            case CREATE_GROUP_TIMEOUT:
                // Enables the publish button so the user can try again.
                setRighTitleTextClickable(true);
                T.showShort(TopicActivity.this, "发布失败");
                break;
        }
    }
}
