/*
 * Screen for publishing a topic made of a title, a text and at most one picture, taken with the
 * camera or picked from the gallery. The picked bitmap lands in photo through onActivityResult.
 * The publish button in the title bar reads both fields. createTopic then uploads photo when there
 * is one and hands its URL to createTopicReq, which sends the topic and closes the screen when the
 * server answers "100". title and content are saved at click time because the request is built
 * later, after the upload returns.
 */
package com.velrorix.ui.activity.add;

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
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectDialog;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起话题界面
 * 上传话题
 */
public class ReleaseTopicActivity extends TTBaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. NONE is 0, the same value as
     * Activity.RESULT_CANCELED.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 选择图片
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * The last bitmap shown in ivAddImage; each new result replaces it. It stays null until a
     * picture arrives, and null makes createTopic post without an image.
     */
    private Bitmap photo;
    @InjectView(R.id.textinput_topic_name)
    TextInputLayout textinputTopicName;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;
    /**
     * The EditText children of the two input layouts, fetched once in initView.
     */
    private EditText editTitle;
    private EditText editContent;
    /**
     * A new one is made for every publish that has an image, and it is kept in this field while
     * its upload runs.
     */
    private UpImgUtil upImgUtil;
    /**
     * Name of the upload file, rebuilt on every publish that has an image.
     */
    private String pic_path;
    /**
     * Trimmed field values taken when publish is pressed and read later by createTopicReq.
     */
    private String title;
    private String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        // Inflating with topContentView as root attaches the layout under the base title bar.
        // inject must run before initView, which uses the bound views.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_topic, topContentView);
        ButterKnife.inject(this, view);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        textinputTopicName.setHint("发起话题" + "(30" + "字以内)");
        textinputIntroduce.setHint("话题内容");
        ivAddImage.setOnClickListener(this);
        editTitle = textinputTopicName.getEditText();
        editContent = textinputIntroduce.getEditText();
        setTitle("发起话题");
        setLeftButton(R.drawable.back_default_btn);
        // The right title text acts as the publish button; its click handler is set below.
        setRighTitleText("发布");
        setRighTitleTextColor(getResources().getColor(R.color.pink));
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed, so input that is only whitespace counts as empty.
                title = editTitle.getText().toString().trim();
                content = editContent.getText().toString().trim();
                if (!TextUtils.isEmpty(title)
                        && !TextUtils.isEmpty(content)) {
                    // The publish button stays disabled until the chain ends. Request failure and a
                    // result other than "100" enable it again.
                    righTitleTxt.setClickable(false);
                    // Publishing is a chain: upload the image if there is one, then post the topic.
                    createTopic();
                } else {
                    T.showShort(ReleaseTopicActivity.this, "请填写完整内容");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the image view is registered with this listener; the publish button has its own
        // handler.
        switch (v.getId()) {
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
        }
    }

    private void showAddImgDialog() {
        // The album opens the gallery and the other choice opens the camera.
        SelectDialog dialog = new SelectDialog(this);
        dialog.setParams(OnDialogSelect.TypesPhoto, new OnDialogSelect() {
            @Override
            public void onSelect(String item) {
                // The chosen item is matched against TypesPhoto[1] by its text. Every other item,
                // including TypesPhoto[0], opens the camera.
                if (OnDialogSelect.TypesPhoto[1].equals(item)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                } else {
                    // This action is MediaStore.ACTION_IMAGE_CAPTURE. With no output URI given, a
                    // camera usually returns only a small bitmap in the "data" extra, which the
                    // no-URI branch below reads.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, PHOTOHRAPH);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NONE equals RESULT_CANCELED (0), so a cancelled pick or capture stops here.
        if (resultCode == NONE)
            return;
        if (data == null)
            return;  //防止报错
        ContentResolver resolver = getContentResolver();
        // Camera and gallery results share one path because either may carry a URI or an inline
        // bitmap.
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
                // This case shows the "data" bitmap as it comes, without the display scaling used
                // above.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = extras.getParcelable("data");
                    ivAddImage.setImageBitmap(photo);
                }
                break;
        }
        // Reached only when no early return fired; the returns above skip the superclass call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTopic() {
        // Without a chosen image the topic is posted with no images ("{}").
        if (photo != null) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
            // The name is the login id, an underscore, the formatted time and ".png". For example,
            // id 42 gives "42_" followed by the time digits and ".png".
            pic_path = LoginManager.getInstance().getLoginUid(this) + "_" + sdf.format(date) + ".png";
            upImgUtil = new UpImgUtil();
            upImgUtil.setFilePath(pic_path, pic_path);
            upImgUtil.saveHeadImg(photo);
            // The topic request waits for the upload callback so that images carries the uploaded
            // URL.
            upImgUtil.upLoadPicture(new HeadImgListener() {
                @Override
                public void notifyImgUploadFinished(String picUrl) {
                    // picUrl becomes the single entry of images in the request.
                    createTopicReq(picUrl);
                }
            });
        } else {
            createTopicReq("");
        }
    }

    private void createTopicReq(String path) {
        // images is a JSON object keyed by the index as text. With one URL u it becomes {"0":"u"};
        // with an empty path it stays {}.
        JSONObject images = new JSONObject();
        try {
            if (!TextUtils.isEmpty(path)) {
                images.put("0", path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // title and content are the values saved at click time. images is passed as its JSON text,
        // not as a nested object.
        OkHttpClientManager.RequestParams param = new OkHttpClientManager.RequestParams();
        param.addParams("title", title);
        param.addParams("token", "1");
        param.addParams("content", content);
        param.addParams("freshman", "0");
        param.addParams("images", images.toString());

        OkHttpClientManager.putAsy("http://topic-server.example/api/v3/topic/create",
                param.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Enabled again first, so the button works after any response, including
                        // unparsable JSON.
                        righTitleTxt.setClickable(true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "result" is missing and turns other types into
                            // text, so {"result":100} also matches "100". The JSONException path
                            // shows no toast.
                            String result = jsonObject.getString("result");
                            if (result.equals("100")) {
                                T.showShort(ReleaseTopicActivity.this, "发布成功");
                                // On success the global refresh flag is set and a
                                // TYPE_CREATE_TOPIC event goes to the default EventBus for its
                                // subscribers before the screen closes.
                                IMApplication.IS_REFRESH = true;
                                CreateStoryTopicEvent event = new CreateStoryTopicEvent();
                                event.eventType = CreateStoryTopicEvent.Event.TYPE_CREATE_TOPIC;
                                EventBus.getDefault().post(event);
                                finish();
                            } else {
                                // Any other result keeps the screen open with the input intact, so
                                // publishing can be tried again.
                                T.showShort(ReleaseTopicActivity.this, "发布失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A request failure also enables publishing again and keeps the input.
                        righTitleTxt.setClickable(true);
                        T.showShort(ReleaseTopicActivity.this, "发布失败");
                    }
                }, null);
    }
}
