/*
 * Registers an account from a phone number, an SMS verification code and a password. Tapping the
 * get-code control needs an 11-character number; it then starts a 60-second countdown that
 * disables the control and posts the number to request a code. Tapping submit reads the fields and
 * encrypts the password, and VCodeCheck validates them before sending the register request. On
 * success the callback stores the session in several managers, opens the user's local database,
 * registers push, starts IMService and opens MainActivity. Results reach the UI through mHandler,
 * with message 0 for success and 1 for failure.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.IMService;
import com.im.Security;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.basemng.PushHelper;
import com.im.entity.EnResultRegister;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends TTBaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private EditText et_input_phone_number, register_code, loginPwd;
    private TextView testGetCode, btnSubmit;
    private String mobileno;
    private String vCode;
    /**
     * Plain trimmed password input, used only for the empty check; the encrypted form in password
     * is what gets sent.
     */
    private String mPassword;
    private CheckBox mAgree;
    private String password;
    private Logger logger = Logger.getLogger(RegisterActivity.class);
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            // Counts down 60 000 ms in 1 000 ms steps; TimeCount turns each tick into whole
            // seconds on the get-code control.
            time = new TimeCount(60000, 1000);
            initView();
            initViewById();
            initSpannableString();
        }
    }

    private void initView() {
        LayoutInflater.from(this).inflate(R.layout.mb_activity_register, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("注册");
    }

    private void initViewById() {
        et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
        register_code = (EditText) findViewById(R.id.register_code);
        loginPwd = (EditText) findViewById(R.id.loginPwd);
        testGetCode = (TextView) findViewById(R.id.testGetCode);
        testGetCode.setOnClickListener(this);
        btnSubmit = (TextView) findViewById(R.id.registerSubmit);
        btnSubmit.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_register_activity);
        mAgree = (CheckBox) findViewById(R.id.cb_agree);
    }

    /**
     * Checks phone, code, password and agreement box in that order; the first failure shows a
     * toast and returns, so no request is sent.
     */
    private void VCodeCheck() {
        if (TextUtils.isEmpty(mobileno)) {
            T.show(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(vCode)) {
            T.show(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            T.show(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (!mAgree.isChecked()) {
            T.show(getApplicationContext(), "未勾选本站用户协议", Toast.LENGTH_SHORT);
            return;
        }

        // Submit stays unclickable until message 1 re-enables it, which blocks duplicate requests
        // while one is pending; on success the activity finishes instead.
        btnSubmit.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // The account id is the phone number with the prefix "mb:", and gender is always sent as
        // "0".
        params.put("rid", "mb:" + mobileno);
        params.put("gender", "0");
        params.put("code", vCode);
        params.put("register", "1");
        params.put("password", password);
        ClientManager.getInstance().put("http://star.app.example/api/v3/user/register"
                , params
                , new ClientManager.ClientResponse<EnResultRegister>() {
                    @Override
                    public Type getType() {
                        return EnResultRegister.class;
                    }

                    @Override
                    public void onSucess(EnResultRegister result) {
                        // A null result or one that is not OK goes to the failure path, carrying
                        // the server's error message if there is one.
                        if (result != null && result.isResultOk()) {
                            UMUtils.markClickEvent(RegisterActivity.this, "1_signup_3");
                            LoginManager manager = LoginManager.getInstance();
                            manager.setData(RegisterActivity.this, result.user.id
                                    , result.user.nick, result.user.avatar
                                    , result.imtoken, result.token);
                            ClientManager.getInstance().setCurrentToken(result.token);
                            OkHttpClientManager.getInstance().addHeaderUid(result.user.id);

                            // The user id must parse as an integer here, since Integer.valueOf
                            // throws on anything else.
                            DBInterface.instance().initDbHelp(RegisterActivity.this, Integer.valueOf(result.user.id));
                            PushHelper.sendPushRegister(RegisterActivity.this, result.user.id);
                            SharedPreferenceUtils.saveBooleanDate(RegisterActivity.this,
                                    "FIRST_GUIDE_TOPIC", result.isNew());

                            // The message is handled later on mHandler's thread, where it shows
                            // the success toast, sets RESULT_OK and finishes this screen; the
                            // service and MainActivity starts below are independent of it.
                            mHandler.sendEmptyMessage(0);

                            Intent i = new Intent(RegisterActivity.this, IMService.class);
                            i.putExtra("FLAG_IMSERVICE_TOKEN", result.imtoken);
                            startService(i);
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        } else {
                            // A null obj makes the handler fall back to its default error toast.
                            mHandler.obtainMessage(1, result != null ? result.getErrMsg() : null).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(int code, String result) {
                        // Server and transport failures send no text, so the user sees the default
                        // error toast.
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(Request request, IOException e) {
                        mHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Built without a Looper argument inside the activity's construction, so it uses the main
     * thread's looper, and callbacks from any thread update views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    // Restores the submit button and hides the progress bar so the user can
                    // correct input and retry.
                    btnSubmit.setClickable(true);
                    if (msg.obj != null) {
                        Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Posts the current login uid and the phone number to request a code; only a result of "1"
     * shows a toast, and other results are silent, while parse errors are only logged.
     */
    private void TestGetCode() {
        String uid = LoginManager.getInstance().getLoginUid(this);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("mobileno", mobileno);
        OkHttpClientManager.postAsy("http://star.app.example/api/v2/message", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String result = jsonObj.getString("result");
                    if (result.equals("1")) {
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.testGetCode:
                mobileno = et_input_phone_number.getText().toString().trim();
                // Checks only that the entry has exactly 11 characters, not that they are digits;
                // a 10-character entry is rejected.
                if (mobileno.length() != 11) {
                    T.show(getApplicationContext(), "你输入正确手机号", Toast.LENGTH_SHORT);
                    return;
                }
                // The countdown starts before the request and keeps running whether or not the
                // code is sent.
                time.start();
                TestGetCode();
                break;

            case R.id.registerSubmit:
                UMUtils.markClickEvent(RegisterActivity.this, "1_signup_2");
                mPassword = loginPwd.getText().toString().trim();
                mobileno = et_input_phone_number.getText().toString().trim();
                // Stores the encrypted bytes as a String in password; this runs before VCodeCheck,
                // so it also runs on input that validation then rejects.
                password = new String(Security.getInstance().EncryptPass(mPassword));
                vCode = register_code.getText().toString().trim();
                VCodeCheck();
                break;

            default:
                break;
        }
    }

    /**
     * onTick keeps the control disabled and shows the seconds left using integer division, e.g. 42
     * 500 ms left shows 42; onFinish restores the label and clickability.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            testGetCode.setText("获取验证码");
            testGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            testGetCode.setClickable(false);
            testGetCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void initSpannableString() {
        TextView tv_registerClause = (TextView) findViewById(R.id.registerClause);
        SpannableString sp = new SpannableString("我已阅读并同意<<本站用户协议>>");
        // The link span covers only characters 0 to 8 of the text, so only that part opens the
        // agreement page.
        sp.setSpan(new URLSpan("http://img.app.example/UserAgreement.html"), 0, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_registerClause.setText(sp);
        // Without LinkMovementMethod the TextView would not pass touches to the URLSpan, and the
        // link would not open.
        tv_registerClause.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
