/*
 * Shows one comment floor in the list header and its replies below, loaded from the thread's
 * /floor endpoint, and posts new replies to that floor. The thread type comes from
 * SquareCommentManager, so it must have been set, as SquareCommentActivity.open does, before this
 * screen starts. mToUid starts as the floor's author from the extras, is switched by tapping a
 * reply, and is sent with each reply posted. A successful post clears the input, posts a
 * ResponseFloorEvent and reloads the floor so the new reply shows.
 */
package com.velrorix.ui.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.TopicDetailsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.ResponseFloorEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.adapter.SquareCommentAdapter;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

/**
 * 回复楼层: one floor of a comment thread (FLOOR_COMMENTID) over its replies; replying to the floor, or to one
 * of its replies (tap it), reporting the floor (top right) or a reply (long press). The thread's type comes
 * from SquareCommentManager. From a notice (FLOOR_IS_NOTICE) only the floor's id is given, and its number and
 * author come with the floor.
 */
public class ResponseFloorActivity extends TTBaseActivity {
    /**
     * Read once in onCreate; it picks both the API (through commentUrl) and, in sendReply, which
     * stored thread id is sent.
     */
    private SquareCommentActivity.SquareCommentType mType;
    private String mCommentId;
    /**
     * Whom the reply answers: the floor's author, or the author of the reply tapped.
     */
    private String mToUid;
    private View mHead;
    private EditText mEdit;
    private SquareCommentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_square_comment, topContentView);
        mType = SquareCommentActivity.SquareCommentType.valueOf(SquareCommentManager.getInstance().getType());
        mCommentId = getIntent().getStringExtra("FLOOR_COMMENTID");
        mEdit = (EditText) findViewById(R.id.et_square_comment);
        // Title and hint come from the extras first; a notice gives none of them, so both fall
        // back to plain 回复 until loadFloor fills them.
        setFloor(getIntent().getStringExtra("FLOOR_NUMBER"), getIntent().getStringExtra("FLOOR_USERNAME"),
                getIntent().getStringExtra("FLOOR_USERID"));
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("举报");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(mCommentId, mType.toString());
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_square_comment);
        mHead = LayoutInflater.from(this).inflate(R.layout.item_square_comment, listView, false);
        // Hidden until loadFloor binds the floor, so an unfilled row layout never shows.
        mHead.setVisibility(View.INVISIBLE);
        // Added as not selectable. Positions handed to the listeners count this header, and
        // parent.getItemAtPosition resolves them through the header-wrapped adapter, so they map
        // to replies.
        listView.addHeaderView(mHead, null, false);
        mAdapter = new SquareCommentAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a reply only retargets the next reply at its author; it sends nothing.
                replyTo((TopicDetailsJsonBean.CommentEntity) parent.getItemAtPosition(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TopicDetailsJsonBean.CommentEntity reply = (TopicDetailsJsonBean.CommentEntity) parent.getItemAtPosition(position);
                // A long press reports that reply rather than the floor; returning true consumes
                // the press so no click follows.
                report(reply.getCommentId(), mType.toString());
                return true;
            }
        });
        findViewById(R.id.tv_square_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        loadFloor();
    }

    /**
     * Opens ReportCommentActivity with the extras of IMUIHelper.openReportCommentActivty.
     */
    private void report(String commentId, String type) {
        Intent intent = new Intent(this, ReportCommentActivity.class);
        intent.putExtra("FlOOR_REPORTID", commentId);
        intent.putExtra("FLOOR_REPORTTYPE", type);
        startActivity(intent);
    }

    /**
     * Empty or null values fall back to plain 回复; for example, a floor number "3" gives the title
     * 3楼.
     */
    private void setFloor(String floorNum, String userName, String userId) {
        setTitle(TextUtils.isEmpty(floorNum) ? "回复" : floorNum + "楼");
        mEdit.setHint(TextUtils.isEmpty(userName) ? "回复" : "回复 " + userName);
        mToUid = userId;
    }

    /**
     * Only the addressee and hint change; mCommentId stays the floor's, so the reply is still
     * posted under this floor.
     */
    private void replyTo(TopicDetailsJsonBean.CommentEntity reply) {
        mToUid = reply.getCreator().getId();
        mEdit.setHint("回复 " + reply.getCreator().getNickName());
    }

    private void loadFloor() {
        // Fetches the floor with its replies; on a failed or unparsable result the message is
        // shown and the header and list stay as they were.
        OkHttpClientManager.getAsyn(SquareCommentActivity.commentUrl(mType) + "/floor?commentId=" + mCommentId,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        T.show(ResponseFloorActivity.this, R.string.network_err, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response) {
                        TopicDetailsJsonBean bean = SquareCommentActivity.parse(response);
                        if (bean == null || !"100".equals(bean.getResult())) {
                            T.showShort(ResponseFloorActivity.this, bean == null ? "加载失败" : bean.getDescribe());
                            return;
                        }
                        TopicDetailsJsonBean.CommentEntity floor = bean.getComment();
                        // A notice opened the screen with only the id, so the first successful
                        // load supplies the number, author and default addressee. Removing the
                        // extra keeps later reloads, run after each reply, from resetting an
                        // addressee the user picked.
                        if (getIntent().getBooleanExtra("FLOOR_IS_NOTICE", false)) {
                            setFloor(floor.getFloor(), floor.getCreator().getNickName(), floor.getCreator().getId());
                            getIntent().removeExtra("FLOOR_IS_NOTICE");
                        }
                        SquareCommentAdapter.bind(mHead, floor);
                        mHead.setVisibility(View.VISIBLE);
                        mAdapter.setData(floor.getReplies());
                    }
                });
    }

    private void sendReply() {
        String content = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            T.showShort(this, "回复内容不能为空");
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        // The thread id comes from the manager: the story id for a story thread, otherwise the
        // topic id.
        params.addParams("id", mType == SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY
                ? SquareCommentManager.getInstance().getStoryId() : SquareCommentManager.getInstance().getTopicId());
        params.addParams("commentId", mCommentId);
        // Sent as an empty string when no addressee is known, for example a notice whose floor has
        // not loaded yet.
        params.addParams("toUid", mToUid == null ? "" : mToUid);
        params.addParams("content", content);
        // Posted to the same base URL that SquareCommentActivity posts new floors to, here with
        // commentId and toUid added.
        OkHttpClientManager.postAsy(SquareCommentActivity.commentUrl(mType), params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        T.show(ResponseFloorActivity.this, R.string.network_err, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(String response) {
                        TopicDetailsJsonBean bean = SquareCommentActivity.parse(response);
                        if (bean != null && "100".equals(bean.getResult())) {
                            mEdit.setText("");
                            T.showShort(ResponseFloorActivity.this, "回复成功");
                            // the thread and the pages showing it count the reply
                            ResponseFloorEvent event = new ResponseFloorEvent();
                            event.eventType = ResponseFloorEvent.Event.TYPE_COMMENT_FLOOR_SUCCESS;
                            event.netResponse = response;
                            EventBus.getDefault().post(event);
                            // Reloads so the new reply appears under the floor.
                            loadFloor();
                        } else {
                            T.showShort(ResponseFloorActivity.this, bean == null ? "回复失败" : bean.getDescribe());
                        }
                    }
                });
    }
}
