/*
 * Lets the author edit a self-story's title and text. The details come from the intent, or from a
 * fetch when the intent has none. Saving sends two requests in a row: the title as type "4", then,
 * only after that succeeds, the text as type "1"; only the second success posts the event and
 * closes the screen. The done button stays unclickable from the first request until a failure or
 * the end, so saves never overlap. If the text step fails, the title change has already been
 * accepted by the server.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.BookDetailResult;
import com.velrorix.R;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 编辑自戏: the author changes his self-story's title and text (ModifyStory type 4, then type 1). Opened with
 * the details the self-story page holds (hisbook_entity), or, without them, loads them by STORY_ID. Once saved
 * the self-story pages reload (SquareCommentEvent TYPE_MODIFY_STORY_TOPIC) and the screen returns RESULT_OK.
 */
public class ModifyMyStoryActivity extends TTBaseActivity {
    /**
     * Taken from STORY_ID and used by both the fetch and the saves, so STORY_ID is needed even
     * when hisbook_entity is supplied.
     */
    private String storyId;
    private EditText mTitle;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_modify_my_story, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("编辑自戏");
        setRighTitleText("完成");
        mTitle = (EditText) findViewById(R.id.et_modify_story_title);
        mContent = (EditText) findViewById(R.id.et_modify_story_content);
        storyId = getIntent().getStringExtra("STORY_ID");
        BookDetailResult.DetatilsEntity entity = (BookDetailResult.DetatilsEntity) getIntent().getSerializableExtra("hisbook_entity");
        // With the details already in the intent, no fetch is made.
        if (entity != null) {
            show(entity);
        } else {
            getDetail();
        }
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked after trimming, so whitespace-only input is refused.
                if (TextUtils.isEmpty(mTitle.getText().toString().trim()) || TextUtils.isEmpty(mContent.getText().toString().trim())) {
                    showToast("标题和内容不能为空");
                } else {
                    // Saves the title first; the text follows from the success callback.
                    modify("4", mTitle.getText().toString().trim());
                }
            }
        });
    }

    private void show(BookDetailResult.DetatilsEntity entity) {
        mTitle.setText(entity.getTitle());
        mContent.setText(entity.getContent());
    }

    private void getDetail() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/GetSelfStoryDetail", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // After a failed fetch the fields stay empty, so saving is refused until the user
                // fills both in.
                showToast("网络错误，请重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    BookDetailResult result = new Gson().fromJson(response, BookDetailResult.class);
                    // Any other result leaves the fields as they were, without a message.
                    if ("1".equals(result.getResult())) {
                        show(result.getDetatils());
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }
        });
    }

    /**
     * Saves one part: type "4" the title, then type "1" the text.
     */
    private void modify(final String type, String content) {
        // Disabled for the whole two-step chain; every failure path below enables it again.
        righTitleTxt.setClickable(false);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        // Holds the title or the text, depending on type.
        params.addParams("content", content);
        params.addParams("type", type);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/ModifyStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                righTitleTxt.setClickable(true);
                showToast("网络错误，请重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (!"1".equals(object.getString("result"))) {
                        righTitleTxt.setClickable(true);
                        // Shows the server's describe text, or a generic failure message when
                        // there is none.
                        showToast(object.optString("describe", "修改失败"));
                    } else if ("4".equals(type)) {
                        // The text is read now, not at the tap, so edits made while the title
                        // request was out are saved. Trace: tap, modify("4", title), success,
                        // modify("1", text), success, event, RESULT_OK.
                        modify("1", mContent.getText().toString().trim());
                    } else {
                        showToast("修改成功");
                        SquareCommentEvent event = new SquareCommentEvent();
                        event.eventType = SquareCommentEvent.EventType.TYPE_MODIFY_STORY_TOPIC;
                        EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed enables the button again and is only logged,
                    // with no toast.
                    righTitleTxt.setClickable(true);
                    logger.e(e.toString());
                }
            }
        });
    }
}
