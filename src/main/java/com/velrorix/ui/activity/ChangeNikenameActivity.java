/*
 * Lets the user set a nickname for one group, whose id comes from the "groupid" intent extra.
 * Tapping the right title text trims the input, and empty input shows a toast. Otherwise the uid,
 * nickname and groupid are posted to the server, and a result of "1" shows a success toast and
 * closes the screen.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

import org.json.JSONObject;

public class ChangeNikenameActivity extends TTBaseActivity{
	private View curView = null;
	 @ViewInject(R.id.setNikename)
		private EditText setNikename;
	 private String groupid;
	 private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curView = View.inflate(this, R.layout.activity_change_nikename, topContentView);
		// Fills the @ViewInject field setNikename from the inflated layout, so it must come after
		// the inflate and before any click reads the field.
		ViewUtils.inject(this,topContentView);
		groupid = getIntent().getStringExtra("groupid");
		initRes();
		setLeftButton(R.drawable.back_default_btn);
    	setTitle("设置昵称");
    	setRighTitleText("完成");
    	
	}
	private void initRes(){

		// The listener goes on righTitleTxt before setRighTitleText gives it text, and it does not
		// depend on that text.
		righTitleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				nickname = setNikename.getText().toString().trim();
				if (nickname.isEmpty()){

					showToast("输入不能为空");
				}else{
					ModifyFamilyPersonInfo(nickname,groupid);
				}
			}
		});
	}
	private void ModifyFamilyPersonInfo(String nikename,String groupid){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LoginManager.getInstance().getLoginUid(this));
		params.addBodyParameter("nickname", nikename);
		params.addBodyParameter("groupid", groupid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.1:10001/ModifyFamilyPersonInfo", params, new RequestCallBack<String>() {
			// A network failure is ignored, leaving the screen open with no message.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					// Any result other than "1" also leaves the screen open silently.
					if (jb.getString("result").equals("1")){
						showToast("修改成功");
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
