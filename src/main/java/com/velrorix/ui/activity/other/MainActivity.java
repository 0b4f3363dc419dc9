/*
 * Runs the app's five-tab main screen. It pairs each tab button with a fragment from the layout,
 * switches tabs by hiding one fragment and showing another, and sends launch and new intents to a
 * tab or screen. A main-thread Handler, mHandler, runs the first-run steps in order by message
 * code: overlay permission (2), topic guide or server checks (0 and 10), the auth-play guide or
 * login dialog (1), and the phone-auth flow (13). Background HTTP calls for update info and
 * phone-auth status post their results back into this flow. SharedPreferences flags make each
 * guide appear only once, and the left and right popup menus share one shadow overlay that is
 * shown and hidden with them.
 */
package com.velrorix.ui.activity.other;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.im.IMService;
import com.im.activitys.FragmentWdAct;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.im.plugins.LocalPushHelper;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.cartoon.TopicGuideActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.config.SharedPreferenceValues;
import com.velrorix.desktop.DesktopService;
import com.velrorix.desktop.FloatWindowPermissionUtils;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.imservice.manager.http.DataManager;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.qr.zxing.activity.CaptureActivity;
import com.velrorix.rn.RnInstanceModel;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.customview.AuthPlayEnterGuideView;
import com.velrorix.ui.dialogs.UpdateDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.fragment.chat.NewsFragment;
import com.velrorix.ui.fragment.square.RootContainerFragment;
import com.velrorix.ui.widget.TabButton;
import com.velrorix.utils.CheckMaintainUtils;
import com.velrorix.utils.FirstPostUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.NetWorkUtils;
import com.velrorix.utils.ScreenUtil;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.SplashUtils;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AuthEnterCallBack so the auth-play guide view can call cancel() when it closes, which
 * resumes the first-run flow.
 */
public class MainActivity extends TTBaseNewFragmentActivity implements View.OnClickListener,AuthPlayEnterGuideView.AuthEnterCallBack{

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed activity alive.
     */
    private MyHandler unreadNotifyHandler = new MyHandler(this);
    /**
     * Parallel to mFragments: the same index 0..4 names the same tab in both arrays, and
     * setFragmentIndicator depends on that pairing.
     */
    private TabButton[] mTabButtons;
    private XYBaseFragment[] mFragments;
    /**
     * Index of the tab currently shown. It starts at 0 because initFragment leaves only fragment 0
     * visible.
     */
    private int mLastIndex = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means no press
     * is pending, and onStop resets it.
     */
    private long mBackTime = 0L;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    MyReceiver receiver = new MyReceiver();
    private PopupWindow mPopupRight;
    private PopupWindow mPopupLeft;
    private String mLoginId;
    private FrameLayout frameLayout_top;
    private LinearLayout llUgcWrapper;
    /**
     * Shared by handler cases 1 and 10 for the login dialog, the server status check and the level
     * request.
     */
    private CheckMaintainUtils checker = new CheckMaintainUtils();
    private View llShadow;
    private ImageView vShadowM;
    private View vShadowL;
    private View vShadowR;
    /**
     * mGuideDrawable and mLlGuide stay null until showSquareGuide first runs, so the tab-switch
     * code checks mLlGuide for null before stopping the animation.
     */
    private AnimationDrawable mGuideDrawable;
    private View mLlGuide;

    /**
     * A single toast is kept and reused so repeated back presses do not stack toasts; onStop
     * cancels it.
     */
    private Toast mBackToast;

    @Override
    protected void onStart() {
        super.onStart();
        RemarkNameManager.getInstance().getUsersNameFromNet();
        FriendGroupManager.getInstance().getFriendListWithGroupOK(null);

        if(SharedPreferenceUtils.getIntData(getApplicationContext(), "DESKTOP_SHOW_PERMISSION",0)==0) {
            mHandler.sendEmptyMessageDelayed(2, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(0, 500);
        }

        if(!LoginManager.getInstance().checkIMStatus()) {
            startService(new Intent(this, IMService.class));
        }

        getAuthInfo();
    }

    private String downUrl;
    private int serverVersionCode;
    /**
     * Preference key that holds the version code of an optional update the user declined, so
     * toCompare stops offering that version.
     */
    private String VersionTag = "VersionTag";
    /**
     * Set by parsUpdateData and read by the dialog's dismiss listener to decide whether the
     * activity closes.
     */
    private boolean mustFlag = false;
    private Logger logger = Logger.getLogger(MainActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config and the login manager are set up before getLoginUid is read. The first-login
        // report is sent while FIRST_LOGIN is still true, which is its default.
        super.onCreate(savedInstanceState);
        //初始化system配置
        SystemConfigSp.instance().init(this);
        // 初始化登录管理器
        LoginManager.getInstance().initLoginManager(this);

        //first login report
        mLoginId = LoginManager.getInstance().getLoginUid(this);
        if(SharedPreferenceUtils.getBooleanDate(this,SharedPreferenceValues.FIRST_LOGIN,true))
            FirstPostUtils.sendHttpRequest(this,mLoginId,1);

        // requestWindowFeature must come before setContentView, and the layout must be set before
        // initTab and initFragment look up views. setFragmentIndicator(0) needs both arrays filled
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tt_activity_main);
        EventBus.getDefault().register(this);
        frameLayout_top = (FrameLayout) findViewById(R.id.frame_layout_top_main);

        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("broadcase_refresh_home");
        registerReceiver(receiver, filter);

        initTab();
        initFragment();
        setFragmentIndicator(0);

        // The update check runs here only once FIRST_GUIDE_MAIN is already false, meaning the
        // auth-play guide has been seen. On a first run, the check runs from cancel() after the
        // guide closes.
        if(!SharedPreferenceUtils.getBooleanDate(this,"FIRST_GUIDE_MAIN",true)) {
            updateApp();
            SharedPreferenceUtils.saveBooleanDate(this,"FIRST_GUIDE_MAIN",false);
        }

        // String concatenation keeps the argument non-null; a null uid becomes the text "null".
        SplashUtils.getScanAvailablity(this,""+mLoginId);

        initLeftMenu();
        initRightMenu();

        // Only the first extra present takes effect. A story id opens after 1 s via message 12. A
        // push type selects that tab at once. A notification type opens a chat item after 2 s via
        // message 3. A JSON payload is shown after 500 ms via message 11, and malformed JSON is
        // dropped without notice.
        if(getIntent().hasExtra("FLAG_GROUP_DRAMAID")) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(12,getIntent().getStringExtra("FLAG_GROUP_DRAMAID")),1000);
        } else if(getIntent().hasExtra("FLAG_PUSH_TYPE")) {
            int type = getIntent().getIntExtra("FLAG_PUSH_TYPE",0);
            setFragmentIndicator(type);
        } else if(getIntent().hasExtra("FLAG_NOTI_TYPE")){
            mHandler.sendMessageDelayed(mHandler.obtainMessage(3,getIntent().getIntExtra("FLAG_NOTI_TYPE",0),0),2000);
        } else if(getIntent().hasExtra("FLAG_NOTI_SHOW")) {
            String msg = getIntent().getStringExtra("FLAG_NOTI_SHOW");
            if(!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject js = new JSONObject(msg);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(11,js),500);
                } catch (JSONException e) {

                }
            }
        }

        // FLAG_PUSH_INDEX is -1 when the extra is absent; the value goes to LocalPushHelper with
        // the "recall_" prefix on every launch.
        int index = getIntent().getIntExtra("FLAG_PUSH_INDEX",-1);
        LocalPushHelper helper = new LocalPushHelper();
        helper.setEvent(this,"recall_",index);

        UserInfoModel.getInstance().reqHomeInfo(false);
    }

    private void updateApp() {
        // Skipped when the package name contains ".yuc". Otherwise it posts devicetype=1
        // asynchronously, ignores network errors and hands the response to parsUpdateData.
        if(!getPackageName().contains(".yuc")) {
                OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
                params.addParams("devicetype", "1");
                OkHttpClientManager.postAsy("http://api.host.example:10001/GetLatestPackageInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        parsUpdateData(response);
                    }
                });

        }
    }

    /**
     * Acts only when "result" is "1". Example: versioncode "120", installed code 110, mustflag "0"
     * and a stored declined version "" make toCompare true, so the dialog shows. With mustflag "1"
     * the dialog shows whatever the versions are, and dismissing it shows a toast and finishes the
     * activity. Dismissing an optional update stores its version code under VersionTag. A missing
     * "result" key throws JSONException, which is only logged.
     */
    private void parsUpdateData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String result = jsonObject.getString("result");
            if (result.equals("1")) {
                JSONObject pkg = jsonObject.optJSONObject("pkginfo");
                final String versionCode = pkg.optString("versioncode");
                String versionnumber = pkg.optString("versionnumber");
                String desc = pkg.optString("desc");
                String downurl = pkg.optString("downurl");
                String mustFlagStr = pkg.optString("mustflag", "0");
                mustFlag = TextUtils.equals(mustFlagStr,"1");
                // toCompare runs before mustFlag is checked, so serverVersionCode is updated even
                // for a forced update.
                if (toCompare(versionCode) || mustFlag) {
                    UpdateDialog dialog = new UpdateDialog(this);
                    dialog.showDialog(versionnumber, desc, mustFlag, downurl);
                    dialog.onDismiss(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mustFlag) {
                                android.widget.Toast.makeText(MainActivity.this, "语戏新版已上线，请下载安装！", android.widget.Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                SharedPreferenceUtils.saveStringData(MainActivity.this, VersionTag, versionCode);
                            }
                        }
                    });
                }

            }

        } catch (JSONException e) {
            logger.e(e.toString());
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. Each message first checks that
     * the activity has not been collected.
     */
    static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;
        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if(activity!=null) {
                switch (msg.what) {
                    case 2:
                        try {
                            int count = (int) DataManager.getInstance().haveUnreadSquareNotice();

                        } catch (Exception e) {

                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when versionCode is non-empty, both codes are non-zero, the server code is
     * greater, and the stored declined version differs. Example: server "120" and client 110 give
     * false if VersionTag holds "120" and true if it holds "115". A client code of 0 from a failed
     * lookup always gives false.
     */
    private boolean toCompare(String versionCode) {
        boolean needUpdate = false;
        if (!TextUtils.isEmpty(versionCode)) {
            int serverCode = Integer.parseInt(versionCode);
            serverVersionCode = serverCode;
            int clientCode = getClientVersionCode();
            if (serverCode != 0 && clientCode != 0) {
                if (serverCode > clientCode) {
                    String ignoreVersion = SharedPreferenceUtils.getStringData(this, VersionTag, "");
                    needUpdate = !(TextUtils.equals(ignoreVersion, versionCode)) && clientCode < serverCode;
                }
            }
        }
        return needUpdate;
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails; toCompare treats 0 as
     * unknown.
     */
    private int getClientVersionCode() {
        int code = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e.toString());
        }
        return code;
    }


    /**
     * An inner, non-static class so it can reach MainActivity.this. A connectivity change calls
     * NetWorkUtils.getNetWorkType, and the refresh action requests home info with true, where
     * onCreate passes false.
     */
    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetWorkUtils.getNetWorkType(MainActivity.this);
            }
            if(action.equals("broadcase_refresh_home")) {
                UserInfoModel.getInstance().reqHomeInfo(true);
            }
        }
    }

    /**
     * Each setIndex value must equal the button's array position. Tab 0 is not set unselected here
     * because setFragmentIndicator(0) selects it right after.
     */
    private void initTab() {
        mTabButtons = new TabButton[5];
        mTabButtons[0] = (TabButton)findViewById(R.id.tb_hot);
        mTabButtons[1] = (TabButton)findViewById(R.id.tb_story);
        mTabButtons[2] = (TabButton)findViewById(R.id.tb_square);
        mTabButtons[3] = (TabButton)findViewById(R.id.tb_chat);
        mTabButtons[4] = (TabButton)findViewById(R.id.tb_my);

        mTabButtons[0].setTitle("推荐");
        mTabButtons[0].setIndex(0);
        mTabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_suggest_icon_selected));
        mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_suggest_icon));

        mTabButtons[1].setTitle("分类");
        mTabButtons[1].setIndex(1);
        mTabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_square_icon_selected));
        mTabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_square_icon));
        mTabButtons[1].setSelectedButton(false);

        mTabButtons[2].setTitle("广场");
        mTabButtons[2].setIndex(2);
        mTabButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_word_icon_selected));
        mTabButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_word_icon));
        mTabButtons[2].setSelectedButton(false);

        mTabButtons[3].setTitle("消息");
        mTabButtons[3].setIndex(3);
        mTabButtons[3].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_chat_icon_selected));
        mTabButtons[3].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_chat_icon));
        mTabButtons[3].setSelectedButton(false);

        mTabButtons[4].setTitle("我的");
        mTabButtons[4].setIndex(4);
        mTabButtons[4].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_mine_icon_selected));
        mTabButtons[4].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_mine_icon));
        mTabButtons[4].setSelectedButton(false);
    }

    /**
     * The fragments are declared in the layout, so they exist once setContentView has run. Hiding
     * 1 to 4 leaves only fragment 0 visible, which matches mLastIndex = 0.
     */
    private void initFragment() {
        mFragments = new XYBaseFragment[5];
        mFragments[0] = (XYBaseFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_hot);
        mFragments[1] = (XYBaseFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_story);
        mFragments[2] = (XYBaseFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_square);
        mFragments[3] = (XYBaseFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_chat);
        mFragments[4] = (XYBaseFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_my);
        getSupportFragmentManager().beginTransaction().hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).commit();
    }

    private boolean mGuideTopicShow = false;
    /**
     * Runs on the main thread and drives the first-run steps and the delayed intent actions by
     * message code. onDestroy clears it and sets it to null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The topic guide opens with request code 101 only when FIRST_GUIDE_TOPIC is
                    // true and the activity is in the foreground (mBeTop). Otherwise the server
                    // checks (message 10) are scheduled after 1 s, unless one is already queued,
                    // so repeated 0 messages do not stack checks.
                    if(SharedPreferenceUtils.getBooleanDate(MainActivity.this,"FIRST_GUIDE_TOPIC",false)
                            && mBeTop) {
                        startActivityForResult(new Intent(MainActivity.this, TopicGuideActivity.class), 101);
                    } else {
                        if(!hasMessages(10))
                            sendEmptyMessageDelayed(10, 1000);
                    }
                    break;
                case 3:
                    // arg1 carries the notification type. The cast assumes the layout fragment at
                    // index 3 is the chat RootContainerFragment.
                    setFragmentIndicator(3);
                    ((com.velrorix.ui.fragment.chat.RootContainerFragment)mFragments[3]).openItem(msg.arg1);
                    break;
                case 11:
                    // The payload is shown only when the application object is an IMApplication.
                    if(msg.obj!=null && msg.obj instanceof JSONObject) {
                        Application app = MainActivity.this.getApplication();
                        if(app instanceof IMApplication)
                            ((IMApplication)app).showMessage((JSONObject)msg.obj);
                    }
                    break;
                case 1:
                    // The first time (FIRST_GUIDE_MAIN defaults to true) it shows the auth-play
                    // guide and clears the flag, so the guide appears once; the guide's cancel()
                    // continues the flow. Later calls show the login dialog and schedule the
                    // server checks after 1 s.
                    if(SharedPreferenceUtils.getBooleanDate(MainActivity.this,"FIRST_GUIDE_MAIN",true)) {
                        authPlayEnterGuideView = (AuthPlayEnterGuideView)findViewById(R.id.guide_auth_play);
                        authPlayEnterGuideView.setAuthEnterCallBack(MainActivity.this);
                        authPlayEnterGuideView.startGuide();
                        authPlayEnterGuideView.setVisibility(View.VISIBLE);
                        SharedPreferenceUtils.saveBooleanDate(MainActivity.this,"FIRST_GUIDE_MAIN",false);
                    } else {
                        checker.showLoginDialog(MainActivity.this);
                        mHandler.sendEmptyMessageDelayed(10, 1000);
                    }
                    break;
                case 10:
                    checker.checkServerStatus(MainActivity.this.getApplicationContext(),null);
                    checker.requestCartoonLevel(MainActivity.this);
                    break;
                case 12:
                    // obj is the story id string copied from the intent.
                    if(msg.obj!=null)
                        IMUIHelper.openStoryDetail(MainActivity.this,msg.obj.toString());
                    break;
                case 13:
                    // Works as a two-step toggle on mAuthGet. The first 13 opens the bind-mobile
                    // screen and sets the flag. If the next onStart's getAuthInfo still reports
                    // not OK, the second 13 shows a toast, finishes the activity and clears the
                    // flag. If the status becomes OK, FLAG_AUTH_INFO is saved and no further 13 is
                    // sent.
                    if(mAuthGet) {
                        Toast.makeText(MainActivity.this,"未完成实名认证",Toast.LENGTH_SHORT).show();
                        MainActivity.this.finish();
                        mAuthGet = false;
                    } else {
                        IMUIHelper.openBindMobileActivity(MainActivity.this);
                        mAuthGet = true;
                    }
                    break;
                // Sent from onStart only while DESKTOP_SHOW_PERMISSION is 0.
                case 2:
                    showPermissionDialog();
                    break;
            }
        }
    };

    private AuthPlayEnterGuideView authPlayEnterGuideView;

    @Override
    public void cancel() {
        authPlayEnterGuideView.setVisibility(View.GONE);
        updateApp();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * which must be 0..4, because it indexes both arrays. Example, switching from 0 to 2:
     * solveUMMark(2) runs, the analytics page for fragment 0 ends and the page for 2 starts,
     * fragment 0 is hidden and 2 shown, the buttons swap selection, and mLastIndex becomes 2.
     * commitAllowingStateLoss avoids an exception when this runs after state is saved, for example
     * from onNewIntent or a delayed message.
     */
    public void setFragmentIndicator(int which)
    {
        solveUMMark(which);
        if(mLastIndex != which)
            MobclickAgent.onPageEnd(mFragments[mLastIndex].getUmengMark());
        MobclickAgent.onPageStart(mFragments[which].getUmengMark());
        getSupportFragmentManager().beginTransaction().hide(mFragments[mLastIndex]).show(mFragments[which]).commitAllowingStateLoss();
        mTabButtons[mLastIndex].setSelectedButton(false);
        mTabButtons[which].setSelectedButton(true);
        mLastIndex = which;

        // For tabs 0 and 1, while FIRST_GUIDE_TOPIC is false, message 1 is posted to show the
        // auth-play guide or the login dialog and checks.
        if(which<2) {
            if(!SharedPreferenceUtils.getBooleanDate(MainActivity.this,"FIRST_GUIDE_TOPIC",false))
                mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Records a click event for the chosen tab and hides the square guide animation when another
     * tab is chosen. For tab 2, mGuideTopicShow skips the guide exactly once and is cleared here.
     * Otherwise the guide shows while the SQUARE_GUIDE config is 0, and tapping the guide sets
     * that config to 1.
     */
    private void solveUMMark(int position) {
        switch (position) {
            case 0:
                UMUtils.markClickEvent(this,"0_select");
                if(mLlGuide!=null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 1:
                UMUtils.markClickEvent(this,"0_film");
                if(mLlGuide!=null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 2:
                UMUtils.markClickEvent(this,"0_square");
                if(mGuideTopicShow) {
                    mGuideTopicShow = false;
                    break;
                }
                if(SystemConfigSp.instance().getIntConfig(SystemConfigSp.SysCfgDimension.SQUARE_GUIDE)==0)
                    showSquareGuide();
                break;
            case 3:
                UMUtils.markClickEvent(this,"0_chat");
                if(mLlGuide!=null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 4:
                UMUtils.markClickEvent(this,"0_my");
                if(mLlGuide!=null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setUnreadMessageCnt(int unreadCnt)
    {
        // The chat tab is index 3.
        mTabButtons[3].setUnreadNotify(unreadCnt);
    }
    public void chatDoubleListener() {
    }

    /**
     * 根据新 intent 携带的信息跳转到对应页面，没有信息时回到首页
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MainActivity", "on new intent is called");
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent. The mFragments check skips
        // routing until initFragment has run. Unlike onCreate, a story id opens after 600 ms and a
        // notification type opens its chat item at once.
        setIntent(intent);
        if(mFragments!=null) {
            int index = getIntent().getIntExtra("FLAG_PUSH_INDEX",-1);
            LocalPushHelper helper = new LocalPushHelper();
            helper.setEvent(this,"recall_",index);
            if(getIntent().hasExtra("FLAG_GROUP_DRAMAID")) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(12,getIntent().getStringExtra("FLAG_GROUP_DRAMAID")),600);
            } else if(getIntent().hasExtra("FLAG_PUSH_TYPE")) {
                int type = getIntent().getIntExtra("FLAG_PUSH_TYPE",0);
                setFragmentIndicator(type);
            } else if(getIntent().hasExtra("FLAG_NOTI_TYPE")) {
                setFragmentIndicator(3);
                ((com.velrorix.ui.fragment.chat.RootContainerFragment)mFragments[3]).openItem(getIntent().getIntExtra("FLAG_NOTI_TYPE",0));
            } else if(getIntent().hasExtra("FLAG_NOTI_SHOW")) {
                String msg = getIntent().getStringExtra("FLAG_NOTI_SHOW");
                if(!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject js = new JSONObject(msg);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(11,js),500);
                    } catch (JSONException e) {

                    }
                }
            }  else {
                setFragmentIndicator(0);
            }

        }

    }

    private void jumpToLoginPage() {
        Intent intent=new Intent(this,LoginMobileActivity.class);
        intent.putExtra("login_not_auto",true);

        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_create_story:
                UMUtils.markClickEvent(this,"2_film_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateStoryActivity_New(this);
                break;
            case R.id.ll_create_book:
                UMUtils.markClickEvent(this,"2_readme_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateZiXiActivity(MainActivity.this);
                break;
            case R.id.ll_create_wd:
                UMUtils.markClickEvent(this,"2_wd_1");
                mPopupRight.dismiss();
                startActivity(new Intent(MainActivity.this,FragmentWdAct.class));
                break;
            case R.id.ll_create_topic:
                UMUtils.markClickEvent(this,"2_topic_1");
                mPopupRight.dismiss();
                IMUIHelper.openTopicActivity(this);
                break;
            case R.id.ll_create_family:
                UMUtils.markClickEvent(this,"2_family_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateFamilyActivity(this);
                break;
            case R.id.ll_top_search:
                mPopupLeft.dismiss();
                    Intent intent = new Intent(MainActivity.this, StoryListSearchActivity.class);
                    startActivity(intent);
                break;
            case R.id.ll_top_scan:
                mPopupLeft.dismiss();
                CaptureActivity.openSelf(this);
                break;

            case R.id.ll_top_screen:
                ImageView iv = (ImageView) v.findViewById(R.id.iv_top_mode);
                TextView tv = (TextView)v.findViewById(R.id.tv_top_mode);
                // setCurrentMode() is read once to choose the mode passed to openScreenMode and
                // again afterwards to choose the icon and label: true picks ic_top_n, false picks
                // ic_top_p. showLeftMenu uses the same mapping.
                mScreenHelper.openScreenMode(this,!mScreenHelper.setCurrentMode());
                if(mScreenHelper.setCurrentMode()) {
                    iv.setImageResource(R.drawable.ic_top_n);
                    tv.setText("正常模式");
                }
                else {
                    iv.setImageResource(R.drawable.ic_top_p);
                    tv.setText("夜间护眼");
                }

                mPopupLeft.dismiss();
                break;
            case R.id.iv_square_click:
                // Stops and hides the guide, forwards the tap to the square fragment only while it
                // is visible, and sets SQUARE_GUIDE to 1 so solveUMMark stops showing the guide.
                if(mLlGuide!=null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                if(!mFragments[2].isHidden()) {
                    ((RootContainerFragment)mFragments[2]).makeRightClick();
                }
                SystemConfigSp.instance().setIntConfig(SystemConfigSp.SysCfgDimension.SQUARE_GUIDE,1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded channel selector is collapsed first through an event. Otherwise a visible
        // auth-play guide is hidden. Failing both, the home screen is launched; super is not
        // called, so the activity is not finished.
        if (ChannelSelectDataManager.getInstance().isUnfold()) {
            ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
            channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_HIDE_MORE;
            EventBus.getDefault().post(channelSelectEvent);
        } else {

            if (authPlayEnterGuideView != null) {
                if (authPlayEnterGuideView.getVisibility() == View.VISIBLE)
                    authPlayEnterGuideView.setVisibility(View.GONE);
                else {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }

            } else {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
            }
        }
    }

    @Override
    protected void onStop() {
        // Resetting mBackTime means that after returning, two back presses are needed again.
        super.onStop();
        mBackTime = 0;
        if (mBackToast != null)
            mBackToast.cancel();

    }

    @Override
    public void onDestroy() {
        // mHandler is set to null after its queue is cleared, so the getAuthInfo callback, which
        // checks for null, posts nothing after destruction. unregisterReceiver is wrapped in a try
        // because the platform throws if the receiver is not registered.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        RnInstanceModel.getRnInstanceManager(getApplication()).stopReact();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    // EventBus 回调
    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case Login_Out:
            case Login_Other_Kick:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 101 (the topic guide), result 0 posts message 1. RESULT_OK sets
        // mGuideTopicShow before switching to tab 2, so solveUMMark skips the square guide, then
        // posts SWITCH_EXTEND. Request 10 with RESULT_OK refreshes home info.
        if(resultCode==0 && requestCode == 101) {
            mHandler.sendEmptyMessage(1);
        } else if(android.app.Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    UserInfoModel.getInstance().reqHomeInfo(false);
                    break;
                case 101:
                    mGuideTopicShow = true;
                    setFragmentIndicator(2);

                    SquareCommentEvent event = new SquareCommentEvent();
                    event.eventType = SquareCommentEvent.EventType.SWITCH_EXTEND;
                    EventBus.getDefault().post(event);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(day!=SystemConfigSp.instance().getIntConfig(SystemConfigSp.SysCfgDimension.DAY_CLEARLIST)) {

        }
        // mBeTop is true only between onResume and onPause, which limits handler case 0 to opening
        // the topic guide while the activity is in the foreground.
        mBeTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBeTop = false;
    }

    private boolean mBeTop = false;

    private void handleOnLogout(){
        logger.d("MainActivity#login#handleOnLogout");
        logger.d("MainActivity#login#kill self, and start login activity");
        jumpToLoginPage();
        finish();
    }

    private void showPermissionDialog() {
        // The flag is set to 1 before anything else, so onStart never asks again, whatever the
        // user chooses. If overlay permission is already granted, message 0 follows after 200 ms.
        SharedPreferenceUtils.saveIntData(getApplicationContext(), "DESKTOP_SHOW_PERMISSION", 1);
        if (FloatWindowPermissionUtils.checkOverlayPermission(this)) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_desktop_permission);
            dialog.findViewById(R.id.iv_click_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The OK button uses the isMUI() helper path, then the system overlay settings on API
            // 23 and above, and otherwise the helper, with a toast if it throws.
            dialog.findViewById(R.id.iv_click_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FloatWindowPermissionUtils.isMUI()){
                        FloatWindowPermissionUtils.openPermissionActivity(MainActivity.this,0);
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivity(intent);
                    } else {
                        try {
                            FloatWindowPermissionUtils.openPermissionActivity(MainActivity.this);
                        } catch (Exception e) {
                            android.widget.Toast.makeText(MainActivity.this, "请在应用权限管理中开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Both buttons dismiss the dialog, so this listener resumes the flow with message 0
            // whichever is tapped.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.sendEmptyMessageDelayed(0, 200);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 starts the desktop float service.
        if(requestCode == 0) {
            DesktopService.startFloatServer(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean key_status =  true;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if((System.currentTimeMillis()-mBackTime)>4*1000) {
                mBackTime = System.currentTimeMillis();
                if(mBackToast == null)
                    mBackToast = Toast.makeText(this,"再按一次返回键回到桌面",Toast.LENGTH_LONG);
                mBackToast.show();
                key_status = false;
            } else {
                key_status = super.onKeyDown(keyCode, event);
            }
        } else {
            key_status = super.onKeyDown(keyCode, event);
        }
        return key_status;
    }



    /**
     * The views are looked up and the click listener registered only once. The cast requires the
     * guide image's drawable to be an AnimationDrawable, and the animation restarts on every show.
     */
    private void showSquareGuide() {
        if(mLlGuide==null) {
            mLlGuide = findViewById(R.id.ll_guide_square);
            ImageView ivGuide = (ImageView) mLlGuide.findViewById(R.id.iv_square_click);
            mGuideDrawable = (AnimationDrawable) ivGuide.getDrawable();
            ivGuide.setOnClickListener(this);
        }
        mLlGuide.setVisibility(View.VISIBLE);
        mGuideDrawable.start();
    }

    /**
     * left = true dims all three cells with no middle image (left menu). left = false with create
     * = true uses the font-info color with the create icon in the middle and hides the right cell
     * (right menu). Both false dims all three. The cells are found in initRightMenu, so that must
     * run first.
     */
    public void showShadow(boolean left,boolean create) {
        vShadowL.setVisibility(View.VISIBLE);
        vShadowM.setVisibility(View.VISIBLE);
        vShadowR.setVisibility(View.VISIBLE);
        if(left) {
            vShadowL.setBackgroundColor(Color.parseColor("#48000000"));
            vShadowM.setBackgroundColor(Color.parseColor("#48000000"));
            vShadowM.setImageBitmap(null);
            vShadowR.setBackgroundColor(Color.parseColor("#48000000"));
        } else {
            if(create) {
                vShadowL.setBackgroundColor(getResources().getColor(R.color.color_font_info));
                vShadowM.setBackgroundColor(getResources().getColor(R.color.color_font_info));
                vShadowM.setImageResource(R.drawable.ic_top_create);
                vShadowR.setVisibility(View.INVISIBLE);
            } else {
                vShadowR.setBackgroundColor(Color.parseColor("#48000000"));
                vShadowM.setBackgroundColor(Color.parseColor("#48000000"));
                vShadowM.setImageBitmap(null);
                vShadowL.setBackgroundColor(Color.parseColor("#48000000"));
            }

        }
        llShadow.setVisibility(View.VISIBLE);

    }

    public void hideShadow() {
       // INVISIBLE hides the shadow but keeps its layout space.
       llShadow.setVisibility(View.INVISIBLE);
    }

    private void initRightMenu() {
        View contentView = View.inflate(this,R.layout.pop_top_create,null);
        contentView.findViewById(R.id.ll_create_story).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_book).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_topic).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_family).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_wd).setOnClickListener(this);
        // The popup is focusable, with outside touch and a transparent background, so tapping
        // outside dismisses it; tapping blank content dismisses it too.
        mPopupRight = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupRight.setTouchable(true);
        mPopupRight.setOutsideTouchable(true);
        mPopupRight.setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupRight.dismiss();
            }
        });

        // The shadow views are cached here but also used by the left menu, so this method must run
        // before any showShadow call.
        llShadow = findViewById(R.id.ll_main_shadow);
        vShadowL = findViewById(R.id.iv_shadow_left);
        vShadowM = (ImageView) findViewById(R.id.iv_shadow_mid);
        vShadowR = findViewById(R.id.iv_shadow_right);

    }

    public void showRightMenu(View v,final createMenuAction listener) {
        // The eye icon follows the screen mode. The dismiss listener is replaced on every show so
        // it calls the current caller's listener. The popup drops 7 dp below the anchor, the
        // shadow uses the create style, and onShow fires after the popup is shown.
        mPopupRight.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(mScreenHelper.getScreenMode()?View.VISIBLE:View.INVISIBLE);
        mPopupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener!=null)
                    listener.onDissmiss();
                hideShadow();
            }
        });
        mPopupRight.showAsDropDown(v,0,ScreenUtil.instance(this).dip2px(7));
        showShadow(false,true);
        if(listener!=null)
            listener.onShow();
    }

    private void initLeftMenu() {
        View contentView = View.inflate(this,R.layout.pop_top_left,null);
        contentView.findViewById(R.id.ll_top_scan).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_search).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_screen).setOnClickListener(this);
        mPopupLeft = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupLeft.setTouchable(true);
        mPopupLeft.setOutsideTouchable(true);
        mPopupLeft.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // This listener is set once and only hides the shadow.
        mPopupLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideShadow();
            }
        });
    }

    public void showLeftMenu(View v) {
        // The eye icon and mode label are refreshed on every show with the same mapping as
        // onClick, and the shadow dims all three cells.
        mPopupLeft.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(mScreenHelper.getScreenMode()?View.VISIBLE:View.INVISIBLE);
        mPopupLeft.showAsDropDown(v);
        ImageView iv = (ImageView) mPopupLeft.getContentView().findViewById(R.id.iv_top_mode);
        TextView tv = (TextView) mPopupLeft.getContentView().findViewById(R.id.tv_top_mode);
        if(mScreenHelper.setCurrentMode()) {
            iv.setImageResource(R.drawable.ic_top_n);
            tv.setText("正常模式");
        }
        else {
            iv.setImageResource(R.drawable.ic_top_p);
            tv.setText("夜间护眼");
        }
        showShadow(true,false);
    }

    public boolean getEyeMode() {
        // Returns false while mScreenHelper is null.
        return mScreenHelper!=null?mScreenHelper.getScreenMode():false;
    }

    /**
     * Callbacks for showRightMenu callers: onShow fires right after the popup opens, and
     * onDissmiss fires when it closes, before the shadow is hidden.
     */
    public interface createMenuAction {
        void onShow();

        void onDissmiss();
    }

    /**
     * Toggle for handler message 13: false means the bind-mobile screen is opened next, true means
     * the activity finishes next.
     */
    private boolean mAuthGet = false;

    private void getAuthInfo() {
        // Skipped once FLAG_AUTH_INFO is true. isOK 1 saves that flag; any other value posts
        // message 13 after 300 ms if the handler still exists. Network errors and bad JSON are
        // ignored, so the check simply repeats on the next onStart.
        if(!SharedPreferenceUtils.getBooleanDate(this,"FLAG_AUTH_INFO",false))
            OkHttpClientManager.getAsyn("http://203.0.113.1/api/v3/user/phone/info", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject js = new JSONObject(response);
                        if(js.optInt("isOK",0)==1)
                            SharedPreferenceUtils.saveBooleanDate(MainActivity.this,"FLAG_AUTH_INFO",true);
                        else {
                            if (mHandler != null)
                                mHandler.sendEmptyMessageDelayed(13,300);
                        }
                    } catch (JSONException e) {

                    }
                }
            });
    }

}
