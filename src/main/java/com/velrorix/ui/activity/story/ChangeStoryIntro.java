/*
 * Lets the group owner type a new intro and posts it to ModifyStory, with the group id sent as
 * storyid. Empty input is rejected before any request. Only a server result of "1" counts as
 * success, which returns the sent text to the caller as GROUP_INTRO and closes the screen. Any
 * other reply, a parse error or a network error leaves the screen open with a toast so the user
 * can edit and retry.
 */
package com.velrorix.ui.activity.story;

import android.content.Intent;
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

import org.json.JSONObject;

/**
 * 修改剧群简介（群主）：剧的剧群 id 即剧 id，简介随剧简介一起改（ModifyStory type 1）；
 * 成功后把新简介以 GROUP_INTRO 交回。
 */
public class ChangeStoryIntro extends TTBaseActivity {

    private EditText et_content;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_story_introk, topContentView);
        et_content = (EditText) findViewById(R.id.et_rule);
        et_content.setHint("请输入剧群简介");
        setLeftButton(R.drawable.back_default_btn);
        setTitle("简介");
        groupId = getIntent().getStringExtra("GROUP_ID");
        setRighTitleText("完成");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input of only whitespace counts as empty.
                String intro = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(intro)) {
                    Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
                } else {
                    changeIntro(intro);
                }
            }
        });
    }

    private void changeIntro(final String intro) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", groupId);
        params.addParams("type", "1");
        params.addParams("content", intro);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.service.example:10001/ModifyStory", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getString throws when result is missing. The catch then falls
                            // through to the failure toast.
                            if (new JSONObject(response).getString("result").equals("1")) {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                // Returns the same trimmed text that was sent, not the field's
                                // current content.
                                setResult(RESULT_OK, new Intent().putExtra("GROUP_INTRO", intro));
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            logger.e(e.toString());
                        }
                        // Reached both for a result other than "1" and for a reply that isn't
                        // valid JSON.
                        Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
