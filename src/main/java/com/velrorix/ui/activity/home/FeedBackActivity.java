/*
 * Collects a contact number and free-text feedback from two input fields and posts them, with the
 * logged-in user id, to a feedback endpoint. onCreate builds the screen and wires the title-bar
 * send action. Its click handler copies the trimmed inputs into the qqno and content fields, and
 * sendFeelBackMessage then reads those fields, so they must be set before the request is built. A
 * reply whose "result" is "1" closes the screen, any other reply shows a failure toast, and a
 * reply that cannot be parsed is only logged.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.UMUtils;

import org.json.JSONObject;

public class FeedBackActivity extends TTBaseActivity {

	private EditText feelbackQQ;
	private EditText feelbackCont;
	private String loginId;
	private String qqno;
	private String content;
	private Logger logger = Logger.getLogger(FeedBackActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup happens only when isNeedRestart() returns false; otherwise the activity gets no
		// layout and no send listener.
		if (!super.isNeedRestart()) {
			LayoutInflater.from(this).inflate(R.layout.activity_feelback,
					topContentView);
			feelbackQQ = (EditText) findViewById(R.id.feelbackQQ);
			feelbackCont = (EditText) findViewById(R.id.feelbackCont);
			loginId = LoginManager.getInstance().getLoginUid(this);

			setLeftButton(R.drawable.back_default_btn);
			setRighTitleText("发送");
			setTitle("反馈我们");

			righTitleTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					qqno = feelbackQQ.getText().toString().trim();
					content = feelbackCont.getText().toString().trim();
					// Both fields are required after trimming, so input made only of spaces counts
					// as empty and no request is sent.
					if (TextUtils.isEmpty(content) || TextUtils.isEmpty(qqno)) {
						Toast.makeText(
								FeedBackActivity.this.getApplicationContext(),
								"请完善信息", Toast.LENGTH_SHORT).show();
					} else {
						sendFeelBackMessage();
						UMUtils.markClickEvent(FeedBackActivity.this, "8_setiings_feedbackSubmit");
					}
				}
			});
		}
	}

	private void sendFeelBackMessage() {
		String message = "http://api.rp-app.example:10001/SendCustomProblem";
		OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
		params.addParams("uid", loginId);
		params.addParams("content", content);
		params.addParams("qqno", qqno);

		OkHttpClientManager.postAsy(message, params.getParams(),
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// getString throws if "result" is absent or the body is not JSON; that
							// lands in the catch below and is only logged, with no toast shown.
							if (obj.getString("result").equals("1")) {
								Toast.makeText(
										FeedBackActivity.this
												.getApplicationContext(),
										"发送 成功", Toast.LENGTH_SHORT).show();
								UMUtils.markClickEvent(FeedBackActivity.this, "8_feedback");
								finish();
							} else {
								Toast.makeText(
										FeedBackActivity.this
												.getApplicationContext(),
										"发送失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							logger.e(e.toString());
						}
					}

				});
	}

}
