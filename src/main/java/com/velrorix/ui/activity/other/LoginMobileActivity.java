/*
 * Hosts the login screen: a selection fragment is shown first and a mobile-login fragment is
 * pushed on top of it. Both fragments are handed mHandler, so they can post numbered messages that
 * drive the progress bar, navigation and login. On creation the screen shows the progress bar and
 * asks CheckMaintainUtils for the server status; serverAvailable hides the bar again, and
 * serverUnavailable closes the screen. A login starts from message 102 or from a password-reset
 * result. It sends a register PUT with register set to "0" and, on a good result, stores the
 * session, starts IMService and MainActivity, then finishes.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.im.IMService;
import com.im.Security;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.basemng.PushHelper;
import com.im.entity.EnResultRegister;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.activity.WebViewActivity;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.activity.login.LoginMobileFragment;
import com.velrorix.ui.activity.login.LoginSelectFragment;
import com.velrorix.utils.CheckMaintainUtils;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.UMUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class LoginMobileActivity extends TTBaseNewFragmentActivity implements CheckMaintainUtils.CheckCallBack {
    private Logger logger = Logger.getLogger(LoginMobileActivity.class);

    private boolean loginSuccess = false;

    private FragmentManager mFragmentManager;
    private LoginMobileFragment mMobileFragment;
    private LoginSelectFragment mSelectFragment;


    private ProgressBar mProgressView;

    /**
     * Reports server status back through the three CheckCallBack methods below, and also handles
     * the unavailable and error cases.
     */
    private CheckMaintainUtils checker = new CheckMaintainUtils();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, no fragments, views or handler messages are set
        // up.
        if (super.isNeedRestart())
            return;

        mSelectFragment = new LoginSelectFragment();
        // Both fragments get the same handler, so the codes in handleMessage are the shared
        // protocol between them and this activity.
        mSelectFragment.addStateListener(mHandler);

        mMobileFragment = new LoginMobileFragment();
        mMobileFragment.addStateListener(mHandler);


        mFragmentManager = getSupportFragmentManager();
        // The select fragment is the root and is not added to the back stack, unlike fragments
        // shown through open.
        mFragmentManager.beginTransaction().replace(R.id.fl_login_main, mSelectFragment).commit();

        SystemConfigSp.instance().init(getApplicationContext());
        setContentView(R.layout.mb_activity_mobile_login);

        mProgressView = (ProgressBar) findViewById(R.id.pb_above_login_mobile);


        if (mScreenHelper.getScreenMode()) {
            mScreenHelper.openScreenMode(this,false);
        }

        // Progress turns on with message 100 right after the status check starts; serverAvailable
        // turns it off by posting 101.
        checker.checkServerStatus(this, this);
        mHandler.sendEmptyMessage(100);
    }

    @Override
    public void serverAvailable() {
        mHandler.sendEmptyMessage(101);
    }

    @Override
    public void serverUnavailable() {
        checker.solveServerUnavailable(this);
        // An unavailable server ends the login screen once CheckMaintainUtils has handled it.
        finish();
    }

    @Override
    public void serverError() {
        checker.solveServerError(this);
    }

    /**
     * Dispatches on msg.what: 100 shows progress, 0 and 101 hide it, 200 to 203 navigate, 102
     * starts a login, and 110 shows a toast and hides the bar. The network callbacks below post
     * here, so their view updates run on the handler's thread and not on the callback's.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0: // 超时提示后继续执行 101 的收起进度条
                {
                    Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_LONG).show();
                }
                case 101: //进度条淡化
                {
                    // Both fragments and the bar are reset together, so the fragments' loading
                    // state matches the bar.
                    mSelectFragment.setLoading(false);
                    mMobileFragment.setLoading(false);
                    mProgressView.setVisibility(View.INVISIBLE);
                }
                break;
                case 100: //进度条开启
                {
                    mProgressView.setVisibility(View.VISIBLE);
                    mSelectFragment.setLoading(true);
                    mMobileFragment.setLoading(true);
                }
                break;
                case 200:
                {
                    // Pushes the mobile-login fragment with slide animations; popping the back
                    // stack returns to the select fragment.
                    open(mMobileFragment, null);
                }
                break;
                case 201:
                {
                    WebViewActivity.openSelf(LoginMobileActivity.this, "http://static.example/UserAgreement.html");
                }
                break;
                case 202: {
                    Intent i = new Intent(LoginMobileActivity.this, ForgetPwdActivity.class);
                    // Request code 100 sends the reset screen's result to the auto-login branch in
                    // onActivityResult.
                    startActivityForResult(i, 100);
                }
                break;
                case 203: {
                    UMUtils.markClickEvent(LoginMobileActivity.this, "1_signup_1");
                    // With request code 101, a successful registration closes this screen in
                    // onActivityResult.
                    startActivityForResult(new Intent(LoginMobileActivity.this, RegisterActivity.class), 101);
                }
                break;
                case 102: //验证账户
                {

                    if (msg.obj != null) {

                        mProgressView.setVisibility(View.VISIBLE);

                        // msg.obj must be a String array in the order rid, nick, gender, portrait,
                        // password; arrays of any other length start no login.
                        String[] params = (String[])((String[])msg.obj);
                        if (params.length == 5) {
                            attemptRegLogin(params[0], params[1], params[2], params[3], params[4]);
                        }
                    }
                }
                break;
                case 110: //toast
                {
                    if(msg.obj!=null){
                        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }else{
                        // With no message object, as posted by onError and onFailed, a generic
                        // network error text is shown.
                        Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    // Every 110 message hides the bar, whether it reports success or failure.
                    mProgressView.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    } ;



    /**
     * Replaces the container content in an animated transaction and records it on the back stack
     * under tag; a null fragment is ignored. The four animations cover enter, exit, pop-enter and
     * pop-exit.
     */
    private void open(Fragment fragment, String tag) {

        if (fragment != null) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();

            tran.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.anim_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

            tran.replace(R.id.fl_login_main, fragment);
            tran.addToBackStack(tag);
            tran.commit();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 100 and 101 are handled here and not forwarded; every other code goes to the
        // select fragment and then to the base class.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        else if (requestCode == 100) {
            if (data != null) {
                String name = data.getStringExtra("name");
                String pwd = data.getStringExtra("pwd");

                // A password reset returns name and pwd, which go straight into a login with empty
                // nick, gender and portrait.
                attemptRegLogin(name, "", "", "" ,pwd);
            }
        }
        else {
            if (mSelectFragment != null) {
                mSelectFragment.onActivityResult(requestCode, resultCode, data);
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Sends the fields as a PUT, and the response is parsed into EnResultRegister using the type
     * from getType. The password passes through Security's EncryptPass, and the result is turned
     * into a String before it is sent. For example, after a password reset the map gets rid set to
     * the returned name, with nick, gender and portrait set to empty strings.
     */
    private void attemptRegLogin(String rid, String name, String gender ,String imgUrl , String pwd) {
        mProgressView.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("rid", rid);
        params.put("nick", name);
        params.put("gender", gender);
        params.put("portrait", imgUrl);
        params.put("register", "0");
        params.put("password", new String(Security.getInstance().EncryptPass(pwd)));
        ClientManager.getInstance().put("https://api.example/api/v3/user/register", params, new ClientManager.ClientResponse<EnResultRegister>() {
            @Override
            public Type getType() {
                return EnResultRegister.class;
            }

            @Override
            public void onSucess(EnResultRegister result) {
                if (result != null && result.isResultOk()) {
                    // Session data, the current token and the uid header are set before the
                    // database and push registration, which use the same user id.
                    LoginManager.getInstance().setData(LoginMobileActivity.this, result.user.id, result.user.nick, result.user.avatar, result.imtoken, result.token);
                    UMUtils.markUserLogin(name, result.user.id);
                    ClientManager.getInstance().setCurrentToken(result.token);

                    OkHttpClientManager.getInstance().addHeaderUid(result.user.id);// 保存当前用户的id


                    // The user id string is parsed to an integer to select this user's database.
                    DBInterface.instance().initDbHelp(LoginMobileActivity.this, Integer.valueOf(result.user.id));
                    // 开启该用户的推送服务
                    PushHelper.sendPushRegister(LoginMobileActivity.this, result.user.id);
                    // 保存该用户的第一次登录状态
                    SharedPreferenceUtils.saveBooleanDate(LoginMobileActivity.this, "FIRST_GUIDE_TOPIC", result.isNew());

                    // Posting 110 with text shows the success toast and hides the bar on the
                    // handler's thread.
                    mHandler.obtainMessage(110, "登录成功").sendToTarget();

                    Intent i = new Intent(LoginMobileActivity.this, IMService.class);
                    // The IM token from the response reaches IMService under this extra key.
                    i.putExtra("FLAG_IMSERVICE_TOKEN", result.imtoken);

                    startService(i);
                    startActivity(new Intent(LoginMobileActivity.this, MainActivity.class));
                    // Finishing removes the login screen, leaving MainActivity in its place.
                    finish();
                } else {
                    // A null result and a failed result both post 110; a null errMsg falls back to
                    // the generic network text.
                    String errMsg = result != null ? result.getErrMsg() : null;
                    Log.d("Login", "onSucess: " + errMsg);
                    mHandler.obtainMessage(110, errMsg).sendToTarget();
                }
            }


            @Override
            public void onError(int code, String result) {
                // Server error codes and transport failures both show the same generic text,
                // through 110 with no object.
                mHandler.sendEmptyMessage(110);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(110);
             }
        });
    }
}
