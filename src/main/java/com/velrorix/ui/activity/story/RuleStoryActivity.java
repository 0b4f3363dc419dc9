/*
 * Shows a story's rule text and, when the caller marks the user as an admin, lets them edit it and
 * send it to the server. onCreate reads the "IS_ADMIN", "storyid" and "rule" extras and fills the
 * field. For admins, the right title button checks the trimmed text and then calls changeRule,
 * which posts it asynchronously. A reply with result "1" returns RESULT_OK and closes the screen.
 * For everyone else the field is display-only.
 */
package com.velrorix.ui.activity.story;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.velrorix.utils.T;

import org.json.JSONObject;

public class RuleStoryActivity extends TTBaseActivity {

	private Logger logger = Logger.getLogger(RuleStoryActivity.class);
	private EditText et_content;
	private String storyid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base activity reports that it needs a restart, setup stops here, so no views,
		// extras or listeners are bound.
		if (super.isNeedRestart()){
            return;
        }
		
		LayoutInflater.from(this).inflate(R.layout.activity_story_introk, topContentView);
		et_content = (EditText) findViewById(R.id.et_rule);
		setLeftButton(R.drawable.back_default_btn);
		setTitle("规则");
		et_content.setHint("选填.立个群规也是很重要哒.例如戏群严禁灌水,剧情讨论移驾到水聊群:禁 水 禁短字句,起码30字起");
		// A missing extra defaults to false, so the screen opens read-only unless the caller
		// explicitly grants admin rights.
		boolean IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);
		storyid = getIntent().getStringExtra("storyid");
		String rule = getIntent().getStringExtra("rule");
		et_content.setText(rule);
		righTitleTxt.setTextColor(Color.parseColor("#4a4a4a"));
		if (IS_ADMIN) {
			et_content.setFocusable(true);
			et_content.requestFocus();
			setRighTitleText("完成");
			righTitleTxt.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					// Trimming makes whitespace-only input count as empty, so it gets the toast
					// instead of a request; changeRule trims again when it builds the request.
					String storyIntroContent = et_content.getText().toString().trim();
					
					if(TextUtils.isEmpty(storyIntroContent)){
						Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
						return;
					}else{
						changeRule();
					}
				}
			});
			
			TextWatcher observor = new TextWatcher() {  
	            @Override   
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	            }  
	  
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) {  
	            }  
	  
	            @Override  
	            public void afterTextChanged(Editable s) {  
	                // The confirm state follows the untrimmed length, so "   " turns the button on
	                // even though a click on it is still rejected.
	                setRightConfirm(et_content.getText().length() > 0);
	            }  
	        };
	        
			et_content.addTextChangedListener(observor);
	        righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
	        righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
		}else {
			// Without admin rights the field takes neither focus nor clicks, so the rule can only
			// be read.
			et_content.setFocusable(false);
			et_content.setClickable(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	/**
	 * Builds the request from the login uid, the trimmed field text and the storyid extra, then
	 * posts it without blocking the UI thread.
	 */
	private void changeRule() {
		OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
		params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
		params.addParams("content", et_content.getText().toString().trim());
		params.addParams("storyid", storyid);
		params.addParams("type", "2");
		params.addParams("token", "1");

		OkHttpClientManager.postAsy("http://api.app.example:10001/ModifyStory",
				params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Only a string result of "1" counts as success; a reply that is not
							// JSON or has no "result" key throws, is logged below, and leaves the
							// screen open.
							if (object.getString("result").equals("1")) {
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								// RESULT_OK tells the launching activity that the rule changed, so
								// it can refresh what it shows.
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
								finish();
								finish();
							}
						} catch (Exception e) {
							logger.e(e.toString());
						}
					}
					@Override
					public void onError(Request request, Exception e) {
						// Network failures show the exception text in a long toast, and the editor
						// stays open so the user can retry.
						T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
					}
				});
	}
}
