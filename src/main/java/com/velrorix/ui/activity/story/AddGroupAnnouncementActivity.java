/*
 * Loads the group's current announcement into the title and content fields, lets the author edit
 * them, and posts them as a new announcement for groupId. params() builds the uid, groupid and
 * token set that both requests share. getCurrent runs once from onCreate, and publish runs from
 * the right title button once a title is entered. After the server accepts, the group's local
 * announcement row is created or updated with the new text and the server's datetime, and the
 * screen closes.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.GroupAnnouncementEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The story's author publishes a new announcement of a group (剧情公告 for the play group, 聊天公告 for the
 * chat group, GROUP_CHAT), starting from the current one. A published one is kept on the phone as the group's
 * latest, so the author's chat does not show it to him as new.
 */
public class AddGroupAnnouncementActivity extends TTBaseActivity {
    /**
     * Taken from the GROUP_ID extra; it is sent with both requests and is the key of the local
     * row.
     */
    private String groupId;
    private EditText mTitle;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_add_group_announcement, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        groupId = getIntent().getStringExtra("GROUP_ID");
        setTitle(getIntent().getBooleanExtra("GROUP_CHAT", false) ? "聊天公告" : "剧情公告");
        setRighTitleText("发布");
        mTitle = (EditText) findViewById(R.id.et_announcement_title);
        mContent = (EditText) findViewById(R.id.et_announcement_content);
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
                    showToast("请输入公告标题");
                } else {
                    publish();
                }
            }
        });
        getCurrent();
    }

    /**
     * Returns a new set on each call, so the parameters each request adds do not leak into the
     * other.
     */
    private OkHttpClientManager.RequestParams params() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("groupid", groupId);
        params.addParams("token", "0");
        return params;
    }

    private void getCurrent() {
        OkHttpClientManager.RequestParams params = params();
        params.addParams("latesttime", "0");
        OkHttpClientManager.postAsy("http://api.storychat.example:10001/GetStoryGroupBoard", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    JSONArray boards = data.getJSONArray("boardinfo");
                    // Fills the fields from the first board only when the result is "1", at least
                    // one board exists and the user has not typed a title yet, since the answer
                    // can arrive after typing starts. A missing boardinfo array throws, and the
                    // exception is only logged.
                    if ("1".equals(data.getString("result")) && boards.length() > 0 && mTitle.length() == 0) {
                        mTitle.setText(boards.getJSONObject(0).getString("title"));
                        mContent.setText(boards.getJSONObject(0).getString("content"));
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    private void publish() {
        // Read once here; the callback stores these same trimmed values, not what the fields hold
        // when the answer comes.
        final String title = mTitle.getText().toString().trim();
        final String content = mContent.getText().toString().trim();
        OkHttpClientManager.RequestParams params = params();
        params.addParams("title", title);
        params.addParams("content", content);
        // Disabled until either callback runs, so a second tap cannot post twice; both paths
        // re-enable it.
        righTitleTxt.setClickable(false);
        OkHttpClientManager.postAsy("http://api.storychat.example:10001/AddStoryGroupBoard", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                righTitleTxt.setClickable(true);
                try {
                    JSONObject data = new JSONObject(response);
                    // Any result but "1" shows the server's describe text, or 发布失败 when it is
                    // absent, and leaves the screen open.
                    if (!"1".equals(data.getString("result"))) {
                        showToast(data.optString("describe", "发布失败"));
                        return;
                    }
                    // One row is kept per group: an existing row is overwritten, otherwise a new
                    // one keyed by groupId is made. datetime must be present, or getString throws
                    // before anything is saved; the exception is only logged and the screen stays
                    // open.
                    GroupAnnouncementEntity entity = DBInterface.instance().getGroupAnnouncementEntityByGroupId(groupId);
                    if (entity == null) {
                        entity = new GroupAnnouncementEntity();
                        entity.setGroupId(groupId);
                    }
                    entity.setTitle(title);
                    entity.setContent(content);
                    entity.setDateTime(data.getString("datetime"));
                    DBInterface.instance().insertOrUpdateGroupAnnouncementEntity(entity);
                    showToast("发布成功");
                    finish();
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                righTitleTxt.setClickable(true);
                showToast("网络异常，请稍后重试");
            }
        });
    }
}
