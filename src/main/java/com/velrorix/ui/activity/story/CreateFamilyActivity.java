/*
 * Creates a family in two remote steps. Once the form checks pass, it asks the IM group manager
 * for a temporary group whose only member is the current user. When a matching GroupEvent arrives,
 * it uploads the chosen picture and posts the family record carrying that group's id. The
 * CLICKABLE flag blocks repeated submits until a failure or the final reply. The global
 * current-activity marker makes group events started elsewhere be ignored. Images reach the photo
 * field from a gallery pick or a camera capture through onActivityResult.
 */
package com.velrorix.ui.activity.story;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.velrorix.config.GlobalVariable;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.base.TTBaseActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * 创建族系
 */
public class CreateFamilyActivity extends TTBaseActivity implements View.OnClickListener {
    /**
     * 请求相册
     */
    public static final int PHOTOZOOM = 2;

    /**
     * 请求拍照
     */
    public static final int PHOTOHRAPH = 1;

    /**
     * 请求结果
     */
    public static final int PHOTORESOULT = 3;//结果
    /**
     * MIME type passed with the gallery pick intent so only images are offered.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Equals Activity.RESULT_CANCELED (0), so onActivityResult returns early when a picker is
     * cancelled.
     */
    public static final int NONE = 0;

    /**
     * Bitmap shown in ivAddImage and later saved and uploaded; while it is null the submit handler
     * refuses to proceed.
     */
    private Bitmap photo;

    /**
     * Name built as loginId_timestamp.png and passed to UpImgUtil for both its file path
     * arguments.
     */
    private String pic_path;

    private UpImgUtil upImgUtil;

    @InjectView(R.id.textinput_family_name)
    TextInputLayout textinputFamilyName;
    @InjectView(R.id.textinput_anhao)
    TextInputLayout textinputAnhao;
    @InjectView(R.id.textinput_introduce)
    TextInputLayout textinputIntroduce;
    @InjectView(R.id.iv_add_image)
    ImageView ivAddImage;//添加图片
    @InjectView(R.id.bottom_pic)
    RelativeLayout bottomPic;

    private EditText et_title;
    private EditText et_anhao;
    private EditText et_info;
    /**
     * Peer id of the IM group created in the first step, kept as a string and sent as groupid in
     * the family request.
     */
    private String groupId;

    private ProgressBar mProgressBar;
    private ScrollView mRootScrollView;
    /**
     * True while a new submission is allowed. It is cleared on submit and by beginDeal, and
     * restored by endDeal or a failed group creation, so a second tap during a request does
     * nothing.
     */
    private boolean CLICKABLE = true;  // 可点击


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onEventMainThread receive the group creation result; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Binding starts here, but imService is only set once onIMServiceConnected runs, and
        // createGroup dereferences it.
        imServiceConnector.connect(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_create_zixi, topContentView);
        // Injection must follow the inflate so the @InjectView ids exist inside v; initView then
        // relies on these fields.
        ButterKnife.inject(this, v);
        setTitle("创建家族");
        setLeftButton(R.drawable.back_default_btn);

        setRighTitleTextColor(getResources().getColor(R.color.pink));
        setRighTitleText("完成");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: the title and introduction must be non-blank after
                // trimming, then a picture must have been picked; the anhao field is not checked.
                if (TextUtils.isEmpty(et_title.getText().toString().trim())
                        || TextUtils.isEmpty(et_info.getText().toString().trim())) {
                    showToast("输入内容不能为空");
                } else if (photo == null) {
                    showToast("请选择图片");
                } else {
                    if (CLICKABLE==true) {
                        // The marker is set before the request so that the group event handler
                        // accepts the reply for this screen.
                        GlobalVariable.currentActivity = GlobalVariable.CurrentActivity.ACTIVITY_CREATE_FAMILY;
                        CLICKABLE = false;
                        createGroup();
                    }
                }
            }
        });

        initView();

    }

    /**
     * 注册新的族系
     */
    private void createFamily()
    {
                // Disables scrolling, shows the progress bar and keeps submits blocked until
                // endDeal runs, on upload failure or on any HTTP reply.
                beginDeal();
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
                // Prefixing the login id and appending the formatted time gives each user and
                // moment its own file name.
                pic_path = IMLoginManager.instance().getLoginId() + "_" + sdf.format(date) + ".png";
                upImgUtil = new UpImgUtil();
                upImgUtil.setFilePath(pic_path, pic_path);
                upImgUtil.saveHeadImg(photo);

                upImgUtil.upLoadPicture(new HeadImgListener() {
                    @Override
                    public void notifyImgUploadFinished(String url) {
                        // A null URL means the upload failed, so the user is told and the form is
                        // unlocked without sending the family request.
                        if (url == null) {
                            String str_fail = (String) getResources().getText(R.string.create_play_upload_img_fail);
                            Toast.makeText(CreateFamilyActivity.this,str_fail,Toast.LENGTH_SHORT).show();
                            endDeal();
                        } else {
                            // The family is posted only after a successful upload, with the
                            // uploaded URL as portrait and the group id from the first step.
                            String uid = "" + IMLoginManager.instance().getLoginId();
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("uid", uid);
                            params.addBodyParameter("portrait", url);
                            params.addBodyParameter("familyname", et_title.getText().toString().trim());
                            params.addBodyParameter("familyintro", et_info.getText().toString().trim());
                            params.addBodyParameter("groupid", groupId);
                            params.addBodyParameter("token","1");
                            Log.e("url",url);
                            HttpUtils http = new HttpUtils();
                            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/NewFamily", params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // endDeal runs before parsing so the form is unlocked whatever
                                    // the response holds, even when the JSON parsing below throws.
                                    endDeal();
                                    try {

                                        JSONObject baen=new JSONObject(responseInfo.result);
                                        // A result of "1" means created: RESULT_OK informs the
                                        // caller, IS_REFRESH is set on IMApplication, and the
                                        // screen closes.
                                        if (baen.getString("result").equals("1"))
                                        {
                                            setResult(RESULT_OK);
                                            IMApplication.IS_REFRESH=true;
                                            com.velrorix.utils.T.showShort(CreateFamilyActivity.this, "创建成功");
                                            finish();
                                        } else {
                                            // Any other result is reported as a duplicate family
                                            // name, and the title is cleared and focused so
                                            // another can be typed.
                                            showToast("家族名已存在，请重试！");
                                            et_title.setText("");
                                            et_title.requestFocus();
                                            et_title.setFocusable(true);
                                        }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A network failure only unlocks the form, with no message
                                    // shown.
                                    endDeal();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * et_title and et_info are taken from the TextInputLayouts here and stay null until this runs,
     * and the submit listener reads them.
     */
    private void initView() {
        textinputFamilyName.setHint("家族名称(30字以内)");
        textinputAnhao.setHint("暗号");
        textinputIntroduce.setHint("家族介绍");
        ivAddImage.setOnClickListener(this);

        et_title = textinputFamilyName.getEditText();
        et_anhao = textinputAnhao.getEditText();
        et_info = textinputIntroduce.getEditText();

        mProgressBar = (ProgressBar) findViewById(R.id.create_zixi_progress_bar);
        mRootScrollView = (ScrollView) findViewById(R.id.sv_create_zixi);
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and the IM service binding made in onCreate.
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(this);
        imServiceConnector.unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_image:
                showAddImgDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog's confirm button opens the gallery with PHOTOZOOM and its cancel button opens the
     * camera with PHOTOHRAPH; both results arrive in onActivityResult.
     */
    private void showAddImgDialog() {
        new GGDialog().showImgSelcetDialog(this, "创建家族", "添加图片", new GGDialog.OnDialogButtonClickedListenered() {
            @Override
            public void onConfirmClicked() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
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
        // A cancelled picker or a result with no intent leaves the current photo unchanged.
        if (resultCode == NONE)
            return;
        if (data == null) {
            return;
        }
        // 读取相册或拍照的图片
        ContentResolver resolver = getContentResolver();
        // Camera and gallery share one path: a content URI is decoded through the resolver,
        // otherwise the bitmap in the "data" extra is used, which is what a camera capture without
        // an output file returns.
        switch (requestCode) {
            case PHOTOHRAPH:
            case PHOTOZOOM:
                Uri uri = data.getData();
                if (uri == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        photo = (Bitmap) bundle.get("data");
                        // Both branches pass the bitmap through ImageUtil.getBigBitmapForDisplay
                        // before showing it, so the stored photo is the processed one.
                        photo = ImageUtil.getBigBitmapForDisplay(photo, CreateFamilyActivity.this);
                        ivAddImage.setImageBitmap(photo);
                    } else {
                        Toast.makeText(getApplicationContext(), "没有图片", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    try {
                        photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                        photo = ImageUtil.getBigBitmapForDisplay(photo, CreateFamilyActivity.this);
                        ivAddImage.setImageBitmap(photo);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                break;
            // The crop result carries the bitmap in the "data" extra, because startPhotoZoom
            // requests return-data.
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


    /**
     * Called only from createFamily, so the form stays locked while the upload and the HTTP
     * request run.
     */
    private void beginDeal() {
        mRootScrollView.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        CLICKABLE = false;
    }


    private void endDeal() {
        mRootScrollView.setEnabled(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        CLICKABLE = true;
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Caches the service once binding completes; the disconnect callback does nothing, so
     * imService keeps its last value.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    private IMService imService;

    /**
     * Requests a temporary group named after the untrimmed title, with the current user as the
     * only member; the outcome comes back as a GroupEvent, not a return value.
     */
    private void createGroup() {
        Set<Integer> ListSet = new HashSet<>();
        IMGroupManager groupMgr = imService.getGroupManager();
        int myUid = imService.getLoginManager().getLoginId();
        ListSet.add(myUid);

        groupMgr.reqCreateTempGroup(et_title.getText().toString(), ListSet);
    }

    /**
     * Called by EventBus on the main thread; the currentActivity check drops group events that
     * belong to other screens.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case CREATE_GROUP_OK:
                if (GlobalVariable.currentActivity == GlobalVariable.CurrentActivity.ACTIVITY_CREATE_FAMILY) {
                    handleCreateGroupSuccess(event);
                }
                break;
            case CREATE_GROUP_FAIL:
            // Failure and timeout are handled the same way.
            case CREATE_GROUP_TIMEOUT:
                if (GlobalVariable.currentActivity == GlobalVariable.CurrentActivity.ACTIVITY_CREATE_FAMILY) {
                    handleCreateGroupFail();
                }
                break;
        }
    }

    private void handleCreateGroupSuccess(GroupEvent event) {
        // The new group's peer id becomes groupId before createFamily sends it to the server.
        groupId = "" + event.getGroupEntity().getPeerId();
       createFamily();
    }

    private void handleCreateGroupFail() {
        // Only re-enables submission, because beginDeal has not run yet at this step and no
        // progress is showing.
        CLICKABLE = true;
        Toast.makeText(this, getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();
    }
}
