/*
 * Lets an admin create a new main-story scene or edit an existing one, and shows everyone else the
 * scene text read-only. onCreate reads the intent extras and fills the editor. For admins it picks
 * the request URL and the right-button label from the modify flag, and wires that button to check
 * the text and call addMainStory. addMainStory posts the story fields asynchronously, shows a
 * toast based on the JSON result, and closes the screen once a response is parsed.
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

public class MainStoryAddActivity extends TTBaseActivity {

    /**
     * Set from the "modify" extra. It selects the URL, the button label, whether sceneid is sent
     * and which toast text is shown.
     */
    private boolean isModify;
    /**
     * When false, no click listener is attached, so addMainStory can never run from this screen.
     */
    private boolean IS_ADMIN;
    private Logger logger = Logger.getLogger(MainStoryAddActivity.class);
    private EditText et_main_story_name, et_main_story_content;
    private String storyid, sceneId;
    /**
     * Default to empty strings so that missing extras never leave them null. title is sent as
     * received from the "name" extra because no field on screen edits it.
     */
    private String content = "", title = "";
    /**
     * Assigned only in the admin branch; for non-admins it stays empty and is never used.
     */
    private String request_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity asks for a restart, return before reading extras or touching
        // views that are not inflated yet.
        if (super.isNeedRestart()) {
            return;
        }
        storyid = getIntent().getStringExtra("storyid");
        sceneId = getIntent().getStringExtra("sceneid");
        content = getIntent().getStringExtra("content") == null ? "" : getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("name") == null ? "" : getIntent().getStringExtra("name");
        isModify = getIntent().getBooleanExtra("modify", false);
        IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);
        // The layout must be inflated into topContentView before the findViewById calls below can
        // find the editor.
        LayoutInflater.from(this).inflate(R.layout.activity_story_main_add, topContentView);

        et_main_story_content = (EditText) findViewById(R.id.et_main_story_content);
        et_main_story_content.setText(content);
        setLeftButton(R.drawable.back_default_btn);
        righTitleTxt.setTextColor(Color.parseColor("#4a4a4a"));
        setTitle("主线剧情");
        if (IS_ADMIN) {
            if (!isModify) {
                // Create mode: the create URL and a confirm label; the modify branch sends to the
                // modify URL and additionally sends sceneid.
                request_url = "http://api.app.example:10001/CreateStoryScene";
                setRighTitleText("完成");
            } else {
                request_url = "http://api.app.example:10001/ModifyStoryScene";
                setRighTitleText("修改");
            }

            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emptiness check uses the raw text, while the value stored for sending is
                    // trimmed, so "  a " is sent as "a".
                    if (TextUtils.isEmpty(et_main_story_content.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        content = et_main_story_content.getText().toString().trim();
                        addMainStory();
                    }
                }
            });

            TextWatcher observor = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit and passes whether the field holds at least one
                    // character.
                    setRightConfirm(et_main_story_content.getText().length() > 0);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
            };

            et_main_story_content.addTextChangedListener(observor);
            righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        } else {
            // Read-only for non-admins; the right title button has no listener in this case.
            et_main_story_content.setEnabled(false);
        }
    }

    //添加主线剧情
    private void addMainStory() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // Request body: login uid, story id, trimmed content, title and a fixed token value.
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyid);
        params.addParams("content", content);
        params.addParams("title", title);
        params.addParams("token", "1");
        // sceneid identifies the scene to change, so it is only added in modify mode.
        if (isModify) {
            params.addParams("sceneid", sceneId);
        }
        // Asynchronous post; the result is handled only in the callbacks below.
        OkHttpClientManager.postAsy(request_url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String stringResult) {

                try {
                    // A "result" field equal to "1" counts as success and any other value as
                    // failure. A body that is not JSON, or lacks "result", throws into the catch,
                    // which only logs, so the screen stays open.
                    if (new JSONObject(stringResult).getString("result").equals("1")) {
                        if (!isModify) {
                            Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        if (!isModify) {
                            Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        }
                        // Failure also closes the screen, the same as success; only the toast text
                        // differs.
                        finish();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {

                // Network or transport errors show the exception text and leave the screen open
                // for another try.
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }
}
