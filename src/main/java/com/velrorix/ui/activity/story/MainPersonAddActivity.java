/*
 * Form for creating or editing one main-line role, with count, title and intro fields. onCreate
 * fills the fields from extras sent by the list screen. For admins, the "modify" extra chooses the
 * create or modify endpoint, and the title-bar button validates the form before
 * addOrChangeMainPerson posts it; other users get read-only fields. Any parsed server reply closes
 * the screen, and the list screen then reloads in its onResume.
 */
package com.velrorix.ui.activity.story;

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

public class MainPersonAddActivity extends TTBaseActivity {

    private EditText et_num;
    private EditText et_title;
    private EditText et_content;
    private boolean isModify;
    private Logger logger = Logger.getLogger(MainPersonAddActivity.class);
    /**
     * Stays empty for non-admins, who can't reach addOrChangeMainPerson because the button
     * listener is only attached for admins.
     */
    private String request_url = "";
    private String num, title, intro;
    /**
     * The "0" default is overwritten in onCreate by the roleid extra, which is null in create
     * mode; it is only sent when isModify is true.
     */
    private String roleId = "0";
    private String storyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!super.isNeedRestart()) {
            LayoutInflater.from(this).inflate(R.layout.activity_persion_main_add, topContentView);
            et_num = (EditText) findViewById(R.id.et_num);
            et_title = (EditText) findViewById(R.id.et_title);
            et_content = (EditText) findViewById(R.id.et_content);
            storyid = getIntent().getStringExtra("STORY_ID");
            // In create mode these extras are absent, so the fields are set to null, which an
            // EditText shows as empty.
            roleId = getIntent().getStringExtra("roleid");
            num = getIntent().getStringExtra("num");
            title = getIntent().getStringExtra("title");
            intro = getIntent().getStringExtra("content");

            et_num.setText(num);
            et_title.setText(title);
            et_content.setText(intro);

            setLeftButton(R.drawable.back_default_btn);
            setTitle("主线角色");

            boolean IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN", false);

            if (IS_ADMIN) {
                // Only true when opened from an existing row through openMainPersonAddActivity.
                isModify = getIntent().getBooleanExtra("modify", false);
                if (!isModify) {
                    request_url = "http://api.app.example:10001/CreateStoryRole";
                    setRighTitleText("添加");
                } else {
                    request_url = "http://api.app.example:10001/ModifyStoryRole";
                    setRighTitleText("修改");
                }
                righTitleTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the count first, then the title; the content field is not
                        // required here.
                        if (TextUtils.isEmpty(et_num.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "尚未选择角色数量", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(et_title.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "尚未填写标题", Toast.LENGTH_SHORT).show();
                        } else {
                            addOrChangeMainPerson();
                        }
                    }
                });
                // After an edit to the title or content, passes to setRightConfirm whether both
                // are non-empty; et_num is not watched.
                TextWatcher observor = (new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        boolean isRightClickable = (et_content.getText().length() > 0 &&
                                et_title.getText().length() >0
                                );
                        setRightConfirm(isRightClickable);
                    }
                });
                et_title.addTextChangedListener(observor);
                et_content.addTextChangedListener(observor);
                righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
                righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
            } else {
                // Non-admins get disabled fields and no button listener, so they can only view the
                // role.
                et_num.setEnabled(false);
                et_content.setEnabled(false);
                et_title.setEnabled(false);
            }
        }
    }

    private void addOrChangeMainPerson() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // The uid sent comes from LoginManager rather than from the creator id used by the list
        // screen.
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyid);
        params.addParams("intro", et_content.getText().toString().trim());
        params.addParams("title", et_title.getText().toString().trim());
        params.addParams("num", et_num.getText().toString().trim());
        // A fixed token value is sent with every create or modify request.
        params.addParams("token", "1");
        // Only the modify endpoint receives roleid.
        if (isModify) params.addParams("roleid", roleId);
        OkHttpClientManager.postAsy(request_url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Both success and failure close the screen. Only a parse exception or a
                    // network error leaves it open.
                    if (result.equals("1")) {
                        if (!isModify)
                            Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        if (!isModify)
                            Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Network failures show the exception text and keep the form so the user can
                // retry.
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
