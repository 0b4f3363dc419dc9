/*
 * Screen where a user confirms a role before entering a story group chat. Intent extras supply the
 * career, story id, group id and title, and the role itself comes from YXAuthPlayManager; if no
 * role is available the screen closes. On load it picks a random name, fetches a random plot text
 * over HTTP, and shows a cached or downloaded background image. Tapping enter asks the manager for
 * permission, which answers through mHandler. Once permission is granted the role is sent to the
 * server with PUT. On success the role info is cached, AuthPlayChatActivity opens, RESULT_OK is
 * returned and the screen finishes.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.CommonJsonBean;
import com.velrorix.newdevelop.JsonBean.MySceneInfoJsonBean;
import com.velrorix.newdevelop.JsonBean.RandomPlayJsonBean;
import com.velrorix.newdevelop.JsonBean.WorldRoleJsonBean;
import com.velrorix.newdevelop.customview.SceneRefreshView;
import com.velrorix.newdevelop.event.AuthGloablEvent;
import com.velrorix.newdevelop.extra.RandomNameUtils;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.newdevelop.utils.DownloadCareerImageUtils;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class SceneEnterPlayInfoActivity extends TTBaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for the role career; the other extras use inline literal keys.
     */
    private static String ROLE_CAREER = "ROLE_CAREER";

    private ImageView iv_close;
    private SceneRefreshView sceneRefreshView;
    private RelativeLayout rl_play_enter;
    private EditText et_role_name;
    private TextView tv_role_type;
    private TextView tv_role_intro;
    private ImageView iv_bg;
    private RelativeLayout rl_bg;

    private YXAuthPlayManager mManager;
    private LinearLayout ll_et;

    private ImageView iv_edit_role_name;


    private RandomPlayJsonBean randomPlayJsonBean;
    private boolean isRefreshing;
    private String storyId;
    private String roleCareer;
    private String storyTitle;
    private String groupId;

    /**
     * Created on the main thread while the activity is constructed, so messages are handled there.
     * Code 0 means permission was granted and 1 means permission failed. Code 10 means the role
     * was confirmed and 11 means confirming failed. Codes 1 and 11 re-enable the enter button that
     * onClick disabled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //权限通过成功
                case 0:
                    // Proceeds only when the payload text equals this screen's groupId; a null
                    // payload or another group's id does nothing.
                    if (msg.obj != null && TextUtils.equals(msg.obj.toString(), groupId)) {
                        confirmMyRole();
                    }
                    break;
                //验证失败
                case 1:
                    if (msg.obj != null) {
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    rl_play_enter.setClickable(true);
                    break;
                case 10: {
                    //首次扮演
                    if (mManager.getCachePermission().beMember()) {
                        // Only for members: the current date is stored under changeRoleTime, an
                        // underscore and the login uid, so the timestamp is kept per user.
                        String time = DateUtil.getCurrentDate();
                        String key = SceneMyRoleInfoActivity.changeRoleTime + "_" + LoginManager.getInstance().getLoginUid(getApplicationContext());
                        SharedPreferenceUtils.saveStringData(SceneEnterPlayInfoActivity.this, key, time);
                    }
                    //如果成功就调聊天界面
                    //首次进入，需要加缓存
                    updateUserInfo();
                    // updateUserInfo runs first so the cache holds the name and plot just
                    // confirmed. The result then tells the caller of openSelf, which used request
                    // code 100, that a role was entered.
                    AuthPlayChatActivity.openSelf(SceneEnterPlayInfoActivity.this, storyId, groupId, storyTitle, randomPlay);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
                case 11: {
                    // The server's message is shown when present; the error and network-failure
                    // callbacks send none, so the generic text appears instead.
                    if (msg.obj != null) {
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "服务器错误,请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                    rl_play_enter.setClickable(true);
                }
                break;
                default:
                    break;
            }
        }
    };

    private WorldRoleJsonBean.RolelistsBean.RoledetailBean roleData;
    private String roleId;
    private int gender;
    private TextView et_play_intro;
    private TextView tv_play_title;
    private String randomName;
    private String randomPlay;

    /**
     * Starts this screen for a result with request code 100; the caller sees RESULT_OK only after
     * a successful confirm.
     */
    public static void openSelf(Activity activity, String role, String storyId, String groupId, String title) {
        Intent intent = new Intent(activity, SceneEnterPlayInfoActivity.class);
        intent.putExtra(ROLE_CAREER, role);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", title);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_select_role_info);
        // mManager must be set before initData and before any click, since permission checks and
        // role caching go through it.
        mManager = YXAuthPlayManager.instance();
        initView();
        initData();
        // Registration follows initData even when initData called finish, so the unregister in
        // onDestroy always has a matching register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A FINISH event posted on the bus closes this screen; other event types are ignored.
     */
    public void onEventMainThread(AuthGloablEvent event) {
        switch (event.type) {
            case FINISH:
                finish();
                break;
        }
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_scene_close);
        sceneRefreshView = (SceneRefreshView) findViewById(R.id.scene_refresh_view_scene);
        ll_et = (LinearLayout) findViewById(R.id.ll_et_name_outline);
        et_role_name = (EditText) findViewById(R.id.et_name_scene_role_info);
        iv_edit_role_name = (ImageView) findViewById(R.id.iv_edit_role_name);
        tv_role_type = (TextView) findViewById(R.id.tv_type_scene_role_info);
        tv_role_intro = (TextView) findViewById(R.id.iv_content_scene_role_info);
        et_play_intro = (TextView) findViewById(R.id.tv_scene_enter_play_intro);
        tv_play_title = (TextView) findViewById(R.id.tv_scene_enter_play_name);
        rl_play_enter = (RelativeLayout) findViewById(R.id.rl_scene_enter_play);
        iv_bg = (ImageView) findViewById(R.id.iv_bg_scene_role_info);

        // The background image is sized to the full screen height in pixels, read from the default
        // display metrics.
        final DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
        lp.height = metric.heightPixels;
        iv_bg.setLayoutParams(lp);

        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg_scene_role_info);
        sceneRefreshView.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        rl_play_enter.setOnClickListener(this);
        iv_edit_role_name.setOnClickListener(this);
        et_play_intro.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The name field starts disabled; onClick enables it when the edit icon or its outline is
        // tapped.
        et_role_name.setEnabled(false);

        ll_et.setOnClickListener(this);
    }

    private void initData() {
        roleCareer = getIntent().getStringExtra(ROLE_CAREER);
        storyId = getIntent().getStringExtra("STORY_ID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        storyTitle = getIntent().getStringExtra("TITLE");
        // Role data comes from the manager rather than the intent; without it nothing below can
        // run, so the screen closes.
        roleData = YXAuthPlayManager.instance().getRoleData();

        if (roleData == null) {
            finish();
        } else {
            roleId = roleData.getRoleid();
            if (!TextUtil.isEmpty(roleData.getGender())) {
                // Gender defaults to 0. A non-empty value equal to "男" also gives 0, and any other
                // non-empty value gives 1; the result is passed to RandomNameUtils.
                gender = roleData.getGender().equals("男") ? 0 : 1;
            }
            // Must run before the name text is set below, because it fills randomName.
            getRandomName();
            // The texts and the first random plot load only when a career was passed in the
            // intent.
            if (!TextUtil.isEmpty(roleCareer) && roleData != null) {
                et_role_name.setText(randomName);
                tv_role_type.setText("类型:  " + roleCareer);
                tv_role_intro.setText(roleData.getRoledesc());

                if (!TextUtil.isEmpty(storyTitle)) {
                    tv_play_title.setText("进入" + storyTitle);
                }

                //随机开始
                getRandomPlayIntro();
            }

            //如果有图片
            if (DownloadCareerImageUtils.checkImageExists(this, groupId, roleId)) {
                // A cached file that does not decode into a bitmap leaves the background
                // unchanged.
                if (DownloadCareerImageUtils.getCareerBitmap(this, groupId, roleId) != null) {
                    iv_bg.setImageBitmap(DownloadCareerImageUtils.getCareerBitmap(this, groupId, roleId));
                }
            } else {
                if (!TextUtil.isEmpty(roleData.getRoleimage())) {
                    // Downloads only when the role has an image path. On success the stored file
                    // is decoded again and shown. A failed download leaves the background as it
                    // is.
                    DownloadCareerImageUtils.downLoadCareerImage(this, groupId, roleId, roleData.getRoleimage(), new DownloadCareerImageUtils.DownLoadCallBack() {
                        @Override
                        public void downLoadSuccess() {
                            if (DownloadCareerImageUtils.getCareerBitmap(SceneEnterPlayInfoActivity.this, groupId, roleId) != null) {
                                if (iv_bg != null)
                                    iv_bg.setImageBitmap(DownloadCareerImageUtils.getCareerBitmap(SceneEnterPlayInfoActivity.this, groupId, roleId));
                            }
                        }

                        @Override
                        public void downLoadFail() {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scene_close:
                finish();
                break;
            case R.id.iv_edit_role_name:
            case R.id.ll_et_name_outline:
                // Hides the outline overlay, enables editing, moves the cursor to the end of any
                // existing text, and opens the soft keyboard.
                ll_et.setVisibility(View.GONE);
                et_role_name.setEnabled(true);

                if (!TextUtil.isEmpty(et_role_name.getText().toString())) {
                    et_role_name.setSelection(et_role_name.getText().toString().length());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_role_name, 0);
                break;
            case R.id.scene_refresh_view_scene:
                // The refresh view's own state blocks a second request while one is running;
                // onReceiveRandomPlay or the error callback ends the refresh.
                if (!sceneRefreshView.isRefreshing()) {
                    sceneRefreshView.startRefresh();
                    isRefreshing = true;
                    getRandomPlayIntro();
                }
                break;
            case R.id.rl_scene_enter_play:
                // Disabled to stop repeated taps. mHandler re-enables it on codes 1 and 11, and
                // success closes the screen.
                rl_play_enter.setClickable(false);
                //进入组
                mManager.getEnterPermission(this, storyId, groupId, storyTitle, mHandler);
                break;
            default:
                break;
        }
    }

    private void getRandomName() {
        randomName = RandomNameUtils.getRandomName(gender);
    }

    private void getRandomPlayIntro() {
        // Without a story id no request is sent.
        if (!TextUtil.isEmpty(storyId)) {
            // Sends uid, story id, a fixed token and the role id; the response body is handed to
            // onReceiveRandomPlay.
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
            params.addParams("storyid", storyId);
            params.addParams("token", "110");
            params.addParams("roleid", roleData.getRoleid());
            OkHttpClientManager.postAsy("http://api.service.example:10001/RandomChangePlot", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onResponse(String response) {
                    onReceiveRandomPlay(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    // A transport error shows the failure text and stops the refresh animation.
                    com.velrorix.utils.T.show(getApplicationContext(), getResources().getString(R.string.scene_get_random_play_fail), Toast.LENGTH_SHORT);
                    isRefreshing = false;
                    sceneRefreshView.finishRefresh();
                }
            });

        }
    }

    public void onReceiveRandomPlay(String json) {
        try {
            // Only a status result of "100" shows the plot and keeps it in randomPlay for
            // confirmMyRole; any other result, or a null parse, shows the failure text. A missing
            // status object or malformed JSON throws into the catch, which stops the refresh
            // without a message. The refresh ends on every path.
            randomPlayJsonBean = new Gson().fromJson(json, RandomPlayJsonBean.class);
            if (randomPlayJsonBean != null) {
                //返回正确结果
                if (randomPlayJsonBean.getStatus().getResult().equals("100")) {
                    randomPlay = randomPlayJsonBean.getRoleplot();
                    et_play_intro.setText(randomPlayJsonBean.getRoleplot());

                    // Records an analytics click event only after a plot is actually shown.
                    UMUtils.markClickEvent(this, "3_1_Xigen_Random");
                } else {
                    com.velrorix.utils.T.show(getApplicationContext(), getResources().getString(R.string.scene_get_random_play_fail), Toast.LENGTH_SHORT);
                }
            } else {
                com.velrorix.utils.T.show(getApplicationContext(), getResources().getString(R.string.scene_get_random_play_fail), Toast.LENGTH_SHORT);
            }

            isRefreshing = false;
            sceneRefreshView.finishRefresh();

        } catch (Exception e) {

            isRefreshing = false;
            sceneRefreshView.finishRefresh();
        }
    }


    private void confirmMyRole() {

        // Reads back from the views because the user may have edited the name; these values also
        // feed updateUserInfo later.
        randomName = et_role_name.getText().toString();
        randomPlay = et_play_intro.getText().toString();

        // An empty name aborts before any request is sent and re-enables the enter button.
        if (TextUtil.isEmpty(randomName)) {
            Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
            rl_play_enter.setClickable(true);
            return;
        }

        // Sends every role field plus groupid and a join value of "1"; values from roleData are
        // passed as they are, including null.
        final HashMap<String, String> params = new HashMap<>();

        params.put("portrait", roleData.getPortrait());
        params.put("rolename", randomName);
        params.put("gender", roleData.getGender());
        params.put("rolecareer", roleCareer);
        params.put("roledesc", roleData.getRoledesc());
        params.put("roleplot", randomPlay);
        params.put("storyid", storyId);
        params.put("roleid", roleId);
        params.put("groupid", groupId);
        params.put("join", "1");

        // Each outcome becomes a handler message so UI work runs in handleMessage. An ok result
        // sends 10, and a not-ok result sends 11 with its error text. An error or network failure
        // sends 11 with no text.
        ClientManager.getInstance().put("http://star.service.example/api/v3/official/confirmRole", params, new ClientManager.ClientResponse<EnResultBase>() {

            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result != null && result.isResultOk()) {
                    mHandler.sendEmptyMessage(10);
                } else {
                    mHandler.obtainMessage(11, result != null ? result.getErrMsg() : null).sendToTarget();
                }
            }

            @Override
            public void onError(int errcode, String error) {
                mHandler.sendEmptyMessage(11);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(11);
            }
        });

    }

    private void onReceiveConfirmMyRole(String json) {
        try {
            CommonJsonBean commonJsonBean = new Gson().fromJson(json, CommonJsonBean.class);
            if (commonJsonBean != null) {
                //返回正确结果
                if (commonJsonBean.getStatus().getResult().equals("100")) {
                    if (!TextUtil.isEmpty(groupId)) {
                        //首次扮演
                        if (mManager.getCachePermission().beMember()) {
                            String time = DateUtil.getCurrentDate();
                            String key = SceneMyRoleInfoActivity.changeRoleTime + "_" + LoginManager.getInstance().getLoginUid(this);
                            SharedPreferenceUtils.saveStringData(SceneEnterPlayInfoActivity.this, key, time);
                        }

                        //如果成功就调聊天界面
                        //首次进入，需要加缓存
                        updateUserInfo();
                        AuthPlayChatActivity.openSelf(this, storyId, groupId, storyTitle, randomPlay);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), commonJsonBean.getStatus().getDescribe(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "服务器错误,请稍候重试", Toast.LENGTH_SHORT).show();

        }
    }

    private boolean checkData() {
        return !TextUtil.isEmpty(storyId) &&
                !TextUtil.isEmpty(et_role_name.getText().toString()) &&
                !TextUtil.isEmpty(randomName);
    }

    /**
     * Builds the cached role from randomName and randomPlay, as set by confirmMyRole, together
     * with roleData, and stores it through the manager's cached permission.
     */
    public void updateUserInfo() {
        MySceneInfoJsonBean data = new MySceneInfoJsonBean();
        data.setRolecareer(roleCareer);
        data.setRolename(randomName);
        data.setRoleplot(randomPlay);
        data.setPortrait(roleData.getPortrait());
        data.setGender(roleData.getGender());
        data.setRoleid(roleData.getRoleid());
        data.setRoledesc(roleData.getRoledesc());
        mManager.getCachePermission().setRoleInfo(data);
    }

}
