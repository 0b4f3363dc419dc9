/*
 * Collects user feedback through two fields, a contact number and a message, which are read when
 * the right title button is pressed. Both must be non-empty after trimming, or a toast asks the
 * user to complete them. sendFeelBackMessage then posts uid, content and qqno to
 * SendCustomProblem. Result "1" toasts success and finishes the activity; any other result toasts
 * failure and leaves the form for another try.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.ui.base.TTBaseActivity;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * */
public class FeedBackActivity extends TTBaseActivity {

	private EditText feelbackQQ;
	private EditText feelbackCont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater.from(this).inflate(R.layout.activity_feelback, topContentView);
		// findViewById on the activity works here because inflate has already attached the layout
		// to topContentView.
		feelbackQQ = (EditText) findViewById(R.id.feelbackQQ);
		feelbackCont = (EditText) findViewById(R.id.feelbackCont);
		setLeftButton(R.drawable.back_default_btn);
		setRighTitleText("发送");
		setTitle("反馈我们");
		righTitleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String qqno = feelbackQQ.getText().toString().trim();
				String content = feelbackCont.getText().toString().trim();
				// TextUtils.isEmpty treats null and "" alike, and after trim, input made only of
				// spaces fails the check too.
				if (TextUtils.isEmpty(content) || TextUtils.isEmpty(qqno)) {
					Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
				} else {
					sendFeelBackMessage(content, qqno);
				}

			}
		});

	}
	
	/**
	 * 发送用户反馈：uid 用户id，content 信息内容，qqno QQ号码
	 * */
	private void sendFeelBackMessage(String content, String qqno) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", 0 + "");
		params.addBodyParameter("content", content);
		params.addBodyParameter("qqno", qqno);
		HttpUtils http = new HttpUtils();
		// The response is expected to be a JSON object with a string "result" field; "1" is the
		// only value treated as success.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/SendCustomProblem", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String result = json.getString("result");
							if (result.equals("1")) {
								Toast.makeText(getApplicationContext(), "发送 成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_SHORT).show();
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
