/*
 * Form for adding a group to a story, with a name, an intro and a checkbox that chooses the group
 * type. The confirm button needs both fields non-empty, records the current screen in
 * GlobalVariable, then calls createGroup to derive groupName from the name and type.
 * handleCreateGroupSuccess takes a session id and passes it to addGroupToStory, which posts the
 * story id, title, intro, group id and type flag, and closes on result "1". The activity registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package com.velrorix.ui.activity.story;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.config.GlobalVariable;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

import org.json.JSONObject;

public class StoryAddGroupActivity extends TTBaseActivity{
	
	/**
	 * Selected by the checkbox: DUIXI when checked, SHENHE otherwise; the type decides the name
	 * suffix, and the checkbox listener sets it together with is_play.
	 */
	private enum GroupType {
        GROUP_TYPE_DUIXI, GROUP_TYPE_SHENHE
    }
	private Logger logger = Logger.getLogger(StoryAddGroupActivity.class);
	/**
	 * The defaults SHENHE and "0" match an unchecked checkbox, and the checkbox listener always
	 * changes both fields together, so they stay in step.
	 */
	private GroupType type = GroupType.GROUP_TYPE_SHENHE;
	private EditText et_name ;
	private EditText et_info ;
	private String is_play = "0";
    /**
     * Written by createGroup and read by addGroupToStory as the "title" parameter, so createGroup
     * has to run before the group is added.
     */
    private String  groupName;
	private String storyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (super.isNeedRestart()){
            return;
        }
		EventBus.getDefault().register(this);
		storyId = getIntent().getStringExtra("STORY_ID");
		LayoutInflater.from(this).inflate(R.layout.activity_story_add_group, topContentView);
		setLeftButton(R.drawable.back_default_btn);
		righTitleTxt.setTextColor(Color.parseColor("#4a4a4a"));
		setRighTitleText("完成");
		righTitleTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check uses untrimmed text, so an intro of only spaces gets through, unlike
				// on the rule screen.
				if(TextUtils.isEmpty(et_info.getText().toString())||TextUtils.isEmpty(et_name.getText().toString()) ){
					Toast.makeText(StoryAddGroupActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
					return ;
				}

				GlobalVariable.currentActivity = GlobalVariable.CurrentActivity.ACTIVITY_ADD_STORY_GROUP;
				createGroup();

			}
		});
		setTitle("生成剧群");
		// initView has to run before the watcher is attached below, because it is what looks up
		// et_name and et_info.
		initView();
		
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
                // One watcher serves both fields; for example, name "A" with an empty intro gives
                // false, and only two non-empty fields turn confirm on.
                setRightConfirm(et_info.getText().length() > 0&&et_name.getText().length() > 0);
            }  
        };
        
		et_info.addTextChangedListener(observor);
		et_name.addTextChangedListener(observor);
        righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
        righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_info = (EditText) findViewById(R.id.et_info);
		CheckBox checkBtn = (CheckBox) findViewById(R.id.checkBtn);
		checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					type = GroupType.GROUP_TYPE_DUIXI;
					is_play = "1";
				}else {
					type = GroupType.GROUP_TYPE_SHENHE;
					is_play = "0";
				}
			}
		});
	}
	private void createGroup() {
		new HashSet<>();

		// For example, the name "Tea" with the checkbox ticked gives "Tea(对戏群)", while unticked it
		// stays "Tea".
		switch (type) {
            case GROUP_TYPE_DUIXI:
            	groupName = et_name.getText().toString()+"(对戏群)";
            	break;
			case GROUP_TYPE_SHENHE:
				groupName = et_name.getText().toString();
                break;
				default:
					break;
		}
	}

	/**
	 * The session id from group creation becomes the "groupid" that is attached to the story.
	 */
	private void handleCreateGroupSuccess(String sessionId) {
		Toast.makeText(this, "剧群创建成功！", Toast.LENGTH_SHORT).show();;
		addGroupToStory(sessionId);
		return;
	}
	private void handleCreateGroupFail() {
		Toast.makeText(this, getString(R.string.create_temp_group_failed), Toast.LENGTH_SHORT).show();;
	}
	
	
	@Override
	protected void onDestroy() {
		
		// Unregistering before super.onDestroy stops EventBus from delivering events to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Sends the intro untrimmed and the type as "isplay" ("1" or "0"); a result of "1" closes the
	 * form, any other result shows a toast and keeps it open, and parse errors are only logged.
	 */
	private void addGroupToStory(String gid) {
		String uid = LoginManager.getInstance().getLoginUid(this);
		OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
		params.addParams("uid", uid);
		params.addParams("storyid", storyId);
		params.addParams("title", groupName);
		params.addParams("intro", et_info.getText().toString());
		params.addParams("groupid", gid);
		params.addParams("isplay", is_play);
		params.addParams("token", "1");
		
			OkHttpClientManager.postAsy("http://api.app.example:10001/AddGroupToStory", params.getParams(),
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject object = new JSONObject(response);
								if (object.getString("result").equals("1")) {
									finish();

								} else {
									showToast("创建失败");
								}
							} catch (Exception e) {
								logger.e(e.toString());
							}
						}
						
						@Override
						public void onError(Request request, Exception e) {
							// Network errors show the exception text in a long toast, and the form
							// stays open for another try.
							T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
						}
					});
			}
	

}
