/*
 * Lets a user reset a forgotten password using a phone number and a four-digit SMS code. Tapping
 * the code button checks the number, starts a 60-second countdown that keeps the button disabled,
 * and posts a code request. An SMS receiver, registered when the views are set up, pulls a
 * four-digit code from incoming messages and passes it through MyHandler into the code field.
 * Submitting validates the inputs, encrypts the new password and sends it with the code. On
 * success the activity finishes and returns the login name and plain password to its caller. The
 * receiver is unregistered in onDestroy.
 */
package com.velrorix.ui.activity.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.im.Security;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends TTBaseActivity {
    private EditText mNewPwd;
    private View mEnter;
    private View mPbShow;

    /**
     * Plain new password; kept as a field because the success callback returns it to the caller.
     */
    private String settingpwdStr;
    private EditText findMobile;
    private EditText findCode;
    private TextView fgTestGetCodeBtn;// 验证码
    /**
     * Trimmed phone number, read again on each click; both requests use the most recent value.
     */
    private String number;
    private String vcode;
    private boolean flag;
    private TimeCount time;
    private BroadcastReceiver smsReceiver;
    private IntentFilter filter2;
    private String strContent;
    /**
     * Created only in the no-restart branch of onCreate, so the request callbacks rely on that
     * branch having run.
     */
    private Logger logger;

    /**
     * Created during field initialisation, so it holds this activity from construction onward, but
     * only through a WeakReference.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Matches exactly four digits with no digit directly before or after. "code 1234 ok" yields
     * "1234"; "123456" yields nothing, because every four-digit window has a neighbouring digit.
     */
    private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isNeedRestart is true, none of the setup runs and smsReceiver stays null, which is
        // why onDestroy checks it before unregistering.
        if (!super.isNeedRestart()) {
            // 60 seconds in total, ticking once per second; see TimeCount for the button text.
            time = new TimeCount(60000, 1000);
            LayoutInflater.from(this).inflate(R.layout.mb_activity_forgetpwd, topContentView);
            setLeftButton(R.drawable.back_default_btn);
            setTitle("忘记密码");
            initViewID();
            logger = Logger.getLogger(ForgetPwdActivity.class);
        }
    }

    private void initViewID() {
        // Registers the SMS receiver before any view exists; it only writes to findCode once a
        // message arrives, and by then the view lookups below have run.
        initEnterCode();
        findMobile = (EditText) findViewById(R.id.et_input_phone_number);//账户
        findCode = (EditText) findViewById(R.id.register_code);
        fgTestGetCodeBtn = (TextView) findViewById(R.id.testGetCode);
        fgTestGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = findMobile.getText().toString().trim();
                // Exactly 11 characters is required here, while the submit check only rejects
                // fewer than 11.
                if (number.length() != 11) {
                    Toast.makeText(getApplicationContext(), "您输入的不是手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until TimeCount.onFinish or a failed password
                    // request re-enables it, which blocks repeat requests during the countdown.
                    time.start();
                    getForgetPwdCode();
                    fgTestGetCodeBtn.setClickable(false);
                }
            }
        });
        mNewPwd = (EditText) findViewById(R.id.loginPwd);
        mEnter = findViewById(R.id.registerSubmit);
        mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingpwdStr = mNewPwd.getText().toString().trim();
                vcode = findCode.getText().toString().trim();
                number = findMobile.getText().toString().trim();

                // Empty fields are rejected first, so the length checks below only see non-empty
                // strings.
                if (TextUtils.isEmpty(settingpwdStr) || TextUtils.isEmpty(vcode)) {
                    showToast("输入不能为空");
                    return;
                }
                if (number.length() < 11) {
                    showToast("请输入正确手机号");
                } else if (vcode.length() < 4) {
                    showToast("请输入正确验证码");
                } else {
                    // mPbShow is assigned at the end of initViewID; clicks arrive only after that,
                    // so it is set by the time it is used here.
                    mPbShow.setVisibility(View.VISIBLE);
                    settingPwd();
                    // Re-enabled by either callback in settingPwd, so only one change request can
                    // be in flight at a time.
                    mEnter.setClickable(false);
                }
            }
        });
        mPbShow = findViewById(R.id.pb_register_activity);
    }

    private void initEnterCode() {
        filter2 = new IntentFilter();// 注册广播接收短信
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        // On Android, the highest possible priority puts this receiver early in the ordered SMS
        // broadcast.
        filter2.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The "pdus" extra carries one raw PDU per message part, and each part is parsed
                // and scanned separately.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    Log.d("logo", "message received");
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     " + from);
                    // Messages without an originating address are ignored; any sender with an
                    // address is accepted.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            // The latest match overwrites earlier ones, and the handler copies
                            // whatever strContent holds when the message is handled.
                            strContent = code;
                            handler.sendEmptyMessage(1);
                        }
                    }

                }
            }
        };
        registerReceiver(smsReceiver, filter2);
    }

    /**
     * 获取密码验证码
     */
    private void getForgetPwdCode() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // The request is sent with a uid of "0" and identifies the user by mobile number only.
        params.addParams("uid", "0");
        params.addParams("mobileno", number);
        OkHttpClientManager.postAsy("http://star.app.example/api/v2/message", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only result "1" gives user feedback; any other result is silent, and parse
                    // errors go only to the log.
                    if (obj.getString("result").equals("1")) {
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns the first standalone four-digit run in the text, or null when the text is empty or
     * nothing matches; callers treat null and empty alike.
     */
    private String patternCode(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find()) {
                patternCode = matcher.group();
            }
        }
        return patternCode;
    }

    /**
     * Static, with a weak reference, so a queued message never keeps a destroyed activity alive;
     * every message, whatever its what value, fills the code field.
     */
    static class MyHandler extends Handler {

        WeakReference<ForgetPwdActivity> mActivity;

        MyHandler(ForgetPwdActivity activity) {
            mActivity = new WeakReference<ForgetPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ForgetPwdActivity theActivity = mActivity.get();
            if (theActivity != null) {
                theActivity.findCode.setText(theActivity.strContent);
            }
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            fgTestGetCodeBtn.setText("获取验证码");
            fgTestGetCodeBtn.setClickable(true);
        }

        /**
         * Integer division truncates: with 59 999 ms left the button shows "59秒", so the text
         * counts from 59 down to 0.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            fgTestGetCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    private void settingPwd() {
        // EncryptPass output is wrapped in a String with the platform charset; only this encrypted
        // form is sent, while the plain text is kept for setResult.
        String newPwd = new String(Security.getInstance().EncryptPass(settingpwdStr));
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // The account id is the phone number prefixed with "mb:", the same form returned to the
        // caller as "name".
        params.addParams("rid", "mb:" + number);
        params.addParams("password", newPwd);
        params.addParams("code", vcode);

        OkHttpClientManager.putAsy("http://star.app.example/api/v3/user/changePassword", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Success is result "200", unlike the "1" used by the code request.
                    if (obj.getString("result").equals("200")) {
                        Intent i = new Intent();
                        i.putExtra("name", "mb:" + number);
                        i.putExtra("pwd", settingpwdStr);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                    // The server's "err" text is shown on every parsed response, including right
                    // after finish on success.
                    showToast(obj.getString("err"));
                } catch (Exception e) {
                    logger.e(e.toString());
                }
                // Runs on any parsed or unparsable response so the form can be used again.
                mEnter.setClickable(true);
                mPbShow.setVisibility(View.GONE);
            }

            @Override
            public void onError(Request request, Exception e) {
                mPbShow.setVisibility(View.GONE);
                // A network failure also re-enables the code button, even if its countdown is
                // still running.
                fgTestGetCodeBtn.setClickable(true);
                mEnter.setClickable(true);
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        }, null);
    }
}
