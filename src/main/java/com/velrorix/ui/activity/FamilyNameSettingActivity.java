/*
 * Renames a family. The form sits in the base activity's content area, the family id comes from
 * the "groupid" extra, and familynameEt is filled by injection before initRes hooks the right
 * title button. On a press, the trimmed name is checked for emptiness and then posted as
 * familyname, with uid and familyid, to ModifyFamilyInfo. Result "1" toasts success and finishes
 * the activity.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.base.TTBaseActivity;

import org.json.JSONObject;

/**
 * 设置家族名称
 * @PackageName com.velrorix.ui.activity
 *
 */
public class FamilyNameSettingActivity extends TTBaseActivity {
	private View curView;
	private String strfamily;
	@ViewInject(R.id.familynameEt)
	private EditText familynameEt;
	private String groupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With topContentView as root, the layout is attached and the root itself is returned for
		// injection.
		curView = View.inflate(this, R.layout.activity_family_name_setting, topContentView);
		groupid = getIntent().getStringExtra("groupid");
		ViewUtils.inject(this, curView);
		initRes();
		setTitle("家族名称");
		setLeftButton(R.drawable.back_default_btn);
		setRighTitleText("完成");
	}

	private void initRes() {

		righTitleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				strfamily = familynameEt.getText().toString().trim();
				// Trimming first means input made only of spaces counts as empty and never reaches
				// the server.
				if (strfamily.isEmpty()) {
					showToast("输入不能为空");
					
				} else {
					ModifyFamilyIfno( strfamily, groupid);
				}
			}
		});
	}
	
	
	/****
	 *	修改家族名称
	 * */
	private void ModifyFamilyIfno(String strfamily2,String groupid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",IMLoginManager.instance().getLoginId()+"");
		// Uses the same endpoint as the introduction screen, but sends familyname where that
		// screen sends familyintro.
		params.addBodyParameter("familyname", strfamily2);
		params.addBodyParameter("familyid", groupid);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/ModifyFamilyInfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String result = json
									.getString("result");
							
							// Only "1" closes the screen; other results leave it open, and a
							// malformed body just prints a stack trace.
							if(result.equals("1")){
								showToast("修改成功");
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
}
