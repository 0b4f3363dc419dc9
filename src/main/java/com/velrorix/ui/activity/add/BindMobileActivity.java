/*
 * Lets the logged-in user bind a phone number with an SMS code. The send button checks for an
 * 11-character number, starts a 60-second countdown and posts a code request, and the confirm
 * button sends the number and code to the bind endpoint, closing on success. Meanwhile an SMS
 * receiver registered at runtime pulls a four-digit code from incoming messages and, through
 * MyHandler, fills the code field. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.velrorix.ui.activity.add;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindMobileActivity extends TTBaseActivity implements View.OnClickListener{
    private EditText etPhoneNum;
    private EditText etSmsCode;
    private TextView tvSendSms;
    private TextView tvSure;
    private ProgressBar progressBar;

    /**
     * Gates onClick; the bind callbacks set it back to true after a failure, at the same time as
     * they hide the progress bar.
     */
    private boolean isClickable=true;

    private String mobileno;//手机号
    private String vCode;//验证码
    /**
     * Written by the SMS receiver and read by MyHandler, so a later match overwrites an earlier
     * one before it is shown.
     */
    private String vCodeTemp;//临时的验证码，读取的
    private BroadcastReceiver smsReceiver;
    private String loginId;
    private TimeCount timeCount;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views, the timer and the receiver are set up only when the base class reports no restart
        // is needed; otherwise these fields stay null.
        if (!super.isNeedRestart()) {
            LayoutInflater.from(this).inflate(R.layout.activity_bind_mobile, topContentView);
            initRes();
            initEnterCode();
        }
    }


    @Override
    protected void onDestroy() {
        // Any exception from unregisterReceiver is caught, so teardown still reaches
        // super.onDestroy when no receiver was registered.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void initRes() {
        etPhoneNum = (EditText) findViewById(R.id.et_mobile_num_bind_mobile);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code_bind_mobile);
        tvSendSms = (TextView) findViewById(R.id.tv_get_code_bind_mobile);
        tvSure = (TextView) findViewById(R.id.tv_sure_bind_mobile);
        progressBar = (ProgressBar) findViewById(R.id.pb_bind_mobile);
        loginId = LoginManager.getInstance().getLoginUid(this);
        setTitle("绑定手机");
        righTitleTxt.setVisibility(View.VISIBLE);
        righTitleTxt.setText("关闭");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topLeftBtn.setVisibility(View.GONE);
        letTitleTxt.setVisibility(View.VISIBLE);
        letTitleTxt.setText("不再提示");
        letTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under the key VERTIFY_MOBILE_BINDED_DISABLE before closing, unlike
                // the right-hand button, which only finishes.
                SharedPreferenceUtils.saveBooleanDate(BindMobileActivity.this, "VERTIFY_MOBILE_BINDED_DISABLE", true);
                finish();
            }
        });
        tvSendSms.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Created once and reused, so each tap on send restarts the same 60-second countdown with
        // one-second ticks.
        timeCount = new TimeCount(60000, 1000);
    }

    private void initEnterCode() {
        handler = new MyHandler(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority means this receiver is offered the SMS broadcast before any
        // lower-priority receiver.
        filter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // Each "pdus" element is one raw PDU; every PDU is decoded and scanned separately,
                // so a code is found only when a single part holds all four digits.
                Object[] objects = (Object[]) bundle.get("pdus");
                if (objects == null) {
                    return;
                }
                for (Object object : objects) {
                    byte[] data = (byte[]) object;
                    SmsMessage sms = SmsMessage.createFromPdu(data);
                    String message = sms.getMessageBody();
                    String from = sms.getOriginatingAddress();
                    logger.d("logo", "from     " + from);
                    // Messages without a sender address are skipped; the sender is not otherwise
                    // checked.
                    if (TextUtils.isEmpty(from)) {
                        continue;
                    }
                    String patternCode = patternCode(message);
                    if (!TextUtils.isEmpty(patternCode)) {
                        //正则表达式4位验证码
                        vCodeTemp = patternCode;
                        // The receiver only stores the code; the handler writes it into etSmsCode
                        // on the thread it was created on.
                        handler.sendEmptyMessage(1);
                    }

                }
            }
        };
        // Requiring BROADCAST_SMS limits delivery to broadcasters that hold that permission.
        registerReceiver(smsReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
    }

    private void VCodeCheck() {
        // Both values are read by onClick just before this call; if either is empty, a toast is
        // shown and no request is sent.
        if (TextUtils.isEmpty(mobileno) || TextUtils.isEmpty(vCode)) {
            T.show(getApplicationContext(), "验证码和手机号不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(loginId)) {
            T.show(getApplicationContext(), "登录状态异常", Toast.LENGTH_SHORT);
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("phone", mobileno);
        params.addParams("code", vCode);
        // Sends a PUT with phone and code; a JSON result of "200" counts as bound, any other
        // result shows the err field, and parse or network failures show the exception text, each
        // failure hiding the bar and re-enabling clicks.
        OkHttpClientManager.putAsy("http://app.example/api/v3/user/phone/bind", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("result").equals("200")) {
                        T.show(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("err"), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        isClickable = true;
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                    T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                    progressBar.setVisibility(View.GONE);
                    isClickable = true;
                }

            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                progressBar.setVisibility(View.GONE);
                isClickable = true;
            }
        }, null);
    }

    private void TestGetCode() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", loginId);
        params.addParams("mobileno", mobileno);
        // Posts uid and mobileno; only a result of "1" gives a toast, other results pass silently,
        // parse errors are only logged, and the countdown keeps running in every case.
        OkHttpClientManager.postAsy("http://app.example/api/v2/message", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("result").equals("1"))
                        Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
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

    /**
     * 提取出结果中的验证码
     *
     * @param patternContent
     * @return 验证码
     */
    private String patternCode(String patternContent) {
        String result = null;
        if (!TextUtils.isEmpty(patternContent)) {
            // Matches four digits with no digit on either side: "code 4821, valid 10 min" yields
            // 4821, while "123456" yields no match; only the first match is used and null means
            // none.
            String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find()) {
                result = matcher.group();
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (!isClickable) return;

        switch (v.getId()) {
            case R.id.tv_get_code_bind_mobile:
                mobileno = etPhoneNum.getText().toString().trim();
                // Only the length is checked: any 11-character input starts the countdown and
                // sends the request, and anything else shows an error and does neither.
                if (mobileno.length() != 11) {
                    T.show(getApplicationContext(), "你输入的不是手机号", Toast.LENGTH_SHORT);
                    return;
                } else {
                    timeCount.start();
                    TestGetCode();
                }

                break;
            case R.id.tv_sure_bind_mobile:
                mobileno = etPhoneNum.getText().toString().trim();
                vCode = etSmsCode.getText().toString().trim();
                VCodeCheck();
                break;
        }
    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed activity alive;
     * it ignores the message's what value and always copies vCodeTemp.
     */
    static class MyHandler extends Handler {
        WeakReference<BindMobileActivity> activityWeakReference;

        MyHandler(BindMobileActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindMobileActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.etSmsCode.setText(activity.vCodeTemp);
            }
        }
    }

    /**
     * Inner, not static, so it can reach tvSendSms; while counting it blocks the send label, and
     * when it finishes it restores the label text and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvSendSms.setText("获取验证码");

            tvSendSms.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

            tvSendSms.setClickable(false);

            // Integer division truncates the remaining time, so 42,700 ms left shows 42秒.
            tvSendSms.setText(millisUntilFinished / 1000 + "秒");

        }
    }
}
