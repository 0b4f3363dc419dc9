/*
 * Registers a new account by mobile number and then logs it in. Requesting a code calls
 * TestGetCode and starts a 60-second countdown on the button, and an SMS receiver copies any
 * four-digit code it finds into the code field. Submitting chains VCodeCheck, then registerFinish,
 * then attemptLogin, and each step runs only when the previous server reply has result "1". Login
 * goes through the IMService handed over by imServiceConnector, and its outcome comes back as
 * LoginEvent and SocketEvent posts on the EventBus. onCreate connects the service, registers with
 * EventBus and installs the receiver, and onDestroy undoes all three.
 */
package com.velrorix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.im.Security;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.imservice.event.SocketEvent;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.base.TTBaseActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends TTBaseActivity {
    /**
     * Countdown that locks the get-code button while it runs. Each tick disables clicks and shows
     * the whole seconds left, and onFinish restores the label and clickability. With the
     * 60000/1000 values from onCreate, a tick at 42800 ms left shows 42, because integer division
     * drops the fraction.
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
            // Clickability is set on every tick rather than once, so the button stays locked for
            // the whole countdown.
            testGetCode.setClickable(false);
            testGetCode.setText(millisUntilFinished/1000 + "秒");
        }
    }
    /**
     * Plain password as typed. The login after registration uses this value, while the register
     * request sends the encrypted form held in password.
     */
    private String mPassword;
    private Logger logger = Logger.getLogger(LoginActivity.class);
    private EditText et;
    private EditText register_mobile,register_code;
    private EditText loginPwd;
    private TextView testGetCode;
    private TextView registerSubmit;
    private boolean flag;
    /**
     * Code taken from the code field on submit, sent to VCodeCheck.
     */
    private String vCode;
    /**
     * Captured only when a code is requested. VCodeCheck and registerFinish reuse this value
     * rather than the field's current text, so editing the number afterwards does not change what
     * is sent.
     */
    private String mobileno;
    /**
     * Handler created in initEnterCode; the SMS receiver sends it an empty message and it copies
     * strContent into the code field.
     */
    private Handler handler;
    /**
     * Last code extracted from an SMS, passed from the receiver to handler.
     */
    private String strContent;
    /**
     * Encrypted password produced on submit and sent as the register request's password parameter.
     */
    private String password;
    private TimeCount time;
    /**广播接受者*/
    private BroadcastReceiver smsReceiver;
    /**
     * Filter for incoming SMS broadcasts, at the highest priority an int allows.
     */
    private IntentFilter filter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connector field is initialised with the instance, so it already exists here.
        // Connecting early gives imService time to arrive before attemptLogin needs it.
        imServiceConnector.connect(RegisterActivity.this);
        EventBus.getDefault().register(this);
        time = new TimeCount(60000, 1000);
        // initView must run first: it inflates the layout into topContentView, and initViewById
        // and initSpannableString look up views from that layout.
        initView();
        initViewById();
        initEnterCode();
        initSpannableString();
    }
    private void initView(){
        LayoutInflater.from(this).inflate(R.layout.mb_activity_register, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("注册");
    }

    /**
     * 自动添加验证码
     */
    private void initEnterCode(){
        // The message's what value is ignored; any message just writes the latest strContent into
        // the code field.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                register_code.setText(strContent);
            }
        };

        filter2 = new IntentFilter();
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter2.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "pdus" extra holds one byte array per message part. Each part is parsed and
                // searched on its own, so a later part that also contains a code overwrites
                // strContent.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    Log.d("logo", "message received");
                    // 短信的发送号码
                    String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     "+from);
                    // Only messages with a non-empty sender address are searched for a code.
                    if(!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if(!TextUtils.isEmpty(code)) {
                            strContent = code;
                            // Handing off through handler rather than setting the text here keeps
                            // the field update on handler's thread.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver outlives the activity.
        this.registerReceiver(smsReceiver, filter2);
    }

    private void initViewById(){
        register_mobile = (EditText)findViewById(R.id.register_mobile);
        register_code = (EditText)findViewById(R.id.register_code);
        loginPwd = (EditText)findViewById(R.id.loginPwd);
        testGetCode = (TextView)findViewById(R.id.testGetCode);
        registerSubmit = (TextView)findViewById(R.id.registerSubmit);
        registerSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The trimmed password is encrypted before the empty check, so password always
                // reflects the latest input when VCodeCheck runs.
                mPassword = loginPwd.getText().toString().trim();
                password = new String(Security.getInstance().EncryptPass(mPassword));
                vCode = register_code.getText().toString().trim();
                // Submission goes ahead only when both the code and the password are non-empty.
                if (TextUtils.isEmpty(vCode) || TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    VCodeCheck();
                }
            }
        });
        testGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mobileno = register_mobile.getText().toString().trim();
                // Only the length is checked: any 11 characters pass, digits or not.
                if(mobileno.length() != 11){
                    Toast.makeText(getApplicationContext(), "你输入的不是手机号", Toast.LENGTH_SHORT).show();
                }else{
                    // The timer starts before the request is sent and is not cancelled if the
                    // request fails, so the button stays locked for the full minute either way.
                    time.start();
                    TestGetCode();
                }
            }
        });
    }
    /**
     * Final server step, reached only from VCodeCheck's success branch. Sends rid as the mobile
     * number prefixed with "mb:", a fixed gender of "0" and the encrypted password.
     */
    private void registerFinish(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("rid","mb:"+mobileno);
        params.addBodyParameter("gender","0");
        params.addBodyParameter("password",password);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/Register",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // getString throws if "result" is missing; the catch below only prints
                            // the trace and the user sees nothing.
                            if (obj.getString("result").equals("1")) {
                                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                                // Logs in with the same prefixed id, for example "mb:13800138000",
                                // but with the plain password rather than the encrypted one.
                                attemptLogin("mb:"+mobileno, mPassword);
                            } else {
                                Toast.makeText(getApplicationContext(),obj.getString("describe"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Shows the message text supplied with the failure.
                        Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Does nothing if the service has not connected yet. The outcome arrives later as a LoginEvent
     * handled by onEventMainThread.
     */
    private void attemptLogin(String loginName,String mPassword) {
        if (imService != null) {
            imService.getLoginManager().login(loginName,mPassword);
        }
    }

    /**
     * Asks the server to check the entered code against mobileno with a fixed uid of "0".
     * Registration proceeds only on result "1"; otherwise the server's describe text is shown.
     */
    private void VCodeCheck(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid","0");
        params.addBodyParameter("mobileno",mobileno);
        params.addBodyParameter("vcode",vCode);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/VCodeCheck",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj.getString("result").equals("1")) {
                                registerFinish();
                            } else {
                                Toast.makeText(getApplicationContext(),obj.getString("describe"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Requests a code for mobileno, sending the current login id as a string. Only result "1"
     * gives feedback, and any other result is silent.
     */
    private void TestGetCode(){
        String uid = IMLoginManager.instance().getLoginId()+"";
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("mobileno",mobileno);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/VCodeRequest",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj.getString("result").equals("1")) {
                                Toast.makeText(getApplicationContext(), "发送验证码成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
                    }
                });

    }

    // 匹配验证码规则
    private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
    /**
     * Returns the first run of exactly four digits with no digit on either side, using
     * patternCoder, or null for empty text or no match. For "code 4821, valid 10 min" it returns
     * 4821, while a lone run such as 123456 gives null, because every four-digit window in it
     * touches another digit.
     */
    private String patternCode(String patternContent) {
        String patternCode = null;
        if(!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher matcher = p.matcher(patternContent);
            if (matcher.find())
                patternCode = matcher.group();
        }
        return patternCode;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and initEnterCode.
        this.unregisterReceiver(smsReceiver);
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(RegisterActivity.this);
    }
    /**
     * 插入超链接
     */
    private void initSpannableString() {
        // Makes the clause text tappable. The link span covers indices 0 to 8, the first eight
        // characters, and the movement method set below is needed for a tap on the span to open
        // the link.
        TextView limian_clause=(TextView)findViewById(R.id.registerClause);
        SpannableString sp = new SpannableString("我已阅读并同意<<语戏用户协议>>");
        sp.setSpan(new URLSpan("http://203.0.113.1:10001/GetContact"), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        limian_clause.setText(sp);
        limian_clause.setMovementMethod(LinkMovementMethod.getInstance());
    }
//**************************************登录***********************************************/
    private IMServiceConnector imServiceConnector = new IMServiceConnector(){
        // Stores the service for attemptLogin. Until this runs, imService is null and the login
        // after registration is skipped.
        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();

        }

        // Leaves imService unchanged.
        @Override
        public void onServiceDisconnected() {

        }
    };
    private IMService imService;

    /**
     * Delivered on the main thread by EventBus. Both success kinds open the main screen; failure
     * kinds are ignored once loginSuccess is set, and any other value falls through without
     * action.
     */
    public void onEventMainThread(LoginEvent event){
        switch (event){
            case LOGIN_OK:
            case LOCAL_LOGIN_SUCCESS:
                onLoginSuccess();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                if (!loginSuccess)
                    onLoginFailure(event);
                break;
        }
    }

    /**
     * Only the two connection-failure kinds are handled, and only before login has succeeded.
     */
    public void onEventMainThread(SocketEvent event){
        switch (event){
            case REQ_MSG_SERVER_ADDRS_FAILED:
            case CONNECT_MSG_SERVER_FAILED:
                if (!loginSuccess)
                    onSocketFailure(event);
                break;
        }
    }

    /**
     * Set once on success; it suppresses later failure toasts from the handlers above.
     */
    private boolean loginSuccess = false;
    private void onLoginSuccess(){
        logger.i("login#onLoginSuccess");
        loginSuccess = true;
        // Opens the main screen and then finishes this one, so going back does not return to
        // registration.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void onLoginFailure(LoginEvent event){
        logger.e("login#onLoginError -> errorCode:%s",event.name());
        String errorTip = getString(IMUIHelper.getLoginErrorTip(event));
        logger.d("login#errorTip:%s",errorTip);
        // The "1" suffix, like "2" for socket failures, tells the two failure toasts apart.
        Toast.makeText(this,errorTip+"1",Toast.LENGTH_SHORT).show();
    }

    private void onSocketFailure(SocketEvent event){
        logger.e("login#onLoginError -> errorCode:%s,",event.name());
        String errorTip = getString(IMUIHelper.getSocketErrorTip(event));
        logger.d("login#errorTip:%s",errorTip);
        Toast.makeText(this,errorTip+"2",Toast.LENGTH_SHORT).show();
    }
}
