/*
 * Lets a user recover a password by phone. Tapping the code button with an 11-character number
 * starts a 60-second countdown and posts the number to a code-request endpoint. An SMS receiver,
 * registered when the screen is created, pulls a four-digit code out of incoming messages and
 * passes it through MyHandler into the code field. Tapping the right title text posts the number
 * and code to a check endpoint; on result "1" it opens SettingPwdActivity with the number and
 * closes this screen. Both requests read the shared number field, which only the code button sets,
 * so it stays null until that button has been tapped.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.ui.base.TTBaseActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwdActivity extends TTBaseActivity {

	private EditText findMobile;
	private EditText findCode;
	private EditText et;

	private TextView fgTestGetCodeBtn;

	/**
	 * Registered in initEnterCode and unregistered in onDestroy; the two calls must stay paired.
	 */
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter2;
	/**
	 * Written by the SMS receiver just before it signals the handler, which then reads it into the
	 * code field.
	 */
	private String strContent;

	/**
	 * Built during field initialisation, so it exists before initEnterCode registers the receiver
	 * that posts to it.
	 */
	private MyHandler handler =new MyHandler(this);
	
	/**
	 * Set only by the code button's click listener and reused unchanged by VCodeCheck.
	 */
	private String number ;
	private String vcode;

	//匹配的格式
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initViewID because the code button's listener starts it: 60000 ms in
		// total, one tick every 1000 ms.
		time = new TimeCount(60000, 1000);
		LayoutInflater.from(this).inflate(R.layout.mb_activity_forgetpwd, topContentView);

		setLeftButton(R.drawable.back_default_btn);
		setTitle("忘记密码");
		setRighTitleText("下一步");

		initViewID();
		
		righTitleTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; a code of any length is sent to the server.
				vcode = findCode.getText().toString().trim();
				if (TextUtils.isEmpty(vcode)) {
					Toast.makeText(ForgetPwdActivity.this.getApplicationContext(),
							"请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					VCodeCheck();
				}
			}

		});

	}
	
	/**
	 * Posts uid "0", the stored number and the typed code. Only a JSON "result" of "1" counts as
	 * success. Any other value clears the code field, and a parse error is only printed, so the
	 * user sees no message.
	 */
	private void VCodeCheck(){
		
		RequestParams params  = new RequestParams();
		params.addBodyParameter("uid", "0");
		params.addBodyParameter("mobileno", number);
		params.addBodyParameter("vcode", vcode);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/VCodeCheck", params, new RequestCallBack<String>(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json  =  new JSONObject(responseInfo.result);
					if(json.getString("result").equals("1")){
						Toast.makeText(getApplicationContext(), "验证成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ForgetPwdActivity.this, SettingPwdActivity.class);
						intent.putExtra("mobileno", number);
						startActivity(intent);
						// Finishing after the new screen starts means Back from SettingPwdActivity
						// does not return here.
						finish();
					}
					else{
						Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
						// Clears the field so a stale code is not resent.
						findCode.setText("");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				
				
			}
		});
	}

	private void initViewID(){
		
		// Registering the receiver first means a code can arrive as soon as the screen is created.
		initEnterCode();
		
		findMobile = (EditText) findViewById(R.id.forget_find_mobile);
		findCode = (EditText) findViewById(R.id.forget_find_code);
		fgTestGetCodeBtn = (TextView) findViewById(R.id.testGetCodeBtn);
		fgTestGetCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				number = findMobile.getText().toString();
				// Only the length is checked, not the characters. For example, a 10-digit entry
				// shows the toast, while any 11 characters go through.
				if(number.length()!=11){
					Toast.makeText(ForgetPwdActivity.this.getApplicationContext(), "您输入的不是手机号", Toast.LENGTH_SHORT).show();
					
				}else{
					//获取验证码
					time.start();
					// The countdown starts before the request is sent, so the button stays
					// disabled for 60 seconds even if the request fails.
					getForgetPwdCode();
				}
			}

		});

	}
	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed screen alive.
	 * Every message, whatever its what value, copies strContent into the code field on the main
	 * thread.
	 */
	static class MyHandler extends Handler{
		//建立一个弱引用,以防内存泄露
		WeakReference<ForgetPwdActivity> mActivity;
		MyHandler(ForgetPwdActivity activity){
			mActivity = new WeakReference<ForgetPwdActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ForgetPwdActivity ac = mActivity.get();
			// If the activity has been collected, the message is dropped.
			if( ac!= null){
				ac.findCode.setText(ac.strContent);
			}
		}
	}

	private void initEnterCode() {
		// 拦截短信设置监听
		filter2 = new IntentFilter();
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest priority puts this filter ahead of lower-priority receivers for the ordered
		// SMS broadcast.
		filter2.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each element of the "pdus" array is the raw bytes of one message part.
				java.lang.Object[] objs = (Object[]) intent.getExtras().get("pdus");// 得到短信内容
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					// 发送者信息
					String from = sms.getOriginatingAddress();
					Log.d("logo", "from     " + from);
					// The sender is only checked for being non-empty and is never compared to an
					// expected number, so any SMS containing a lone four-digit run fills the
					// field.
					if (!TextUtils.isEmpty(from)) {
						String Code = patternCode(message);// 解析出验证码
						if (!TextUtils.isEmpty(Code)) {
							//将Code传出来
							strContent=Code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, filter2);
	}
	/**
	 * On each tick the button is disabled and shows the whole seconds left; for example, 59999 ms
	 * / 1000 gives "59秒". onFinish restores the label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);//参数依次为总时长，和计时的时间间隔 
		}
		@Override
		public void onFinish() {//计时完毕时触发 
			fgTestGetCodeBtn.setText("获取验证码");
			fgTestGetCodeBtn.setClickable(true); 
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示 
			fgTestGetCodeBtn.setClickable(false); 
			fgTestGetCodeBtn.setText(millisUntilFinished /1000 + "秒"); 
		}
	}
	private TimeCount time;
	
	/**
	 * Posts uid "0" and the number. Only a result of "1" is acknowledged with a toast; any other
	 * result is silent.
	 */
	private void getForgetPwdCode(){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", "0");
		params.addBodyParameter("mobileno", number);
		HttpUtils http = new HttpUtils();
		//请求发送验证码
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/VCodeRequest", params, new RequestCallBack<String>(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if(json.getString("result").equals("1")){
						Toast.makeText(getApplicationContext(),"发送验证码成功", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * Returns the first run of exactly four digits that has no digit on either side, or null. For
	 * example, "code 4821, valid 5 min" gives "4821", while "123456" gives null because every
	 * four-digit run in it touches another digit.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initEnterCode.
		unregisterReceiver(smsReceiver);
	}
}
