/*
 * Shows a story or topic in the list header with its comment floors below, both from the thread's
 * /list endpoint, and lets the user post a floor or like a topic. The static openSelf variants
 * write the type and id into the shared SquareCommentManager before starting the screen. onCreate,
 * ResponseFloorActivity and ReportCommentActivity then read the thread from the manager or through
 * commentUrl. After a floor is posted or the topic is liked, modified() tells other pages, and a
 * ResponseFloorEvent from a reply screen triggers a reload; that subscription lasts from onCreate
 * to onDestroy.
 */
package com.velrorix.ui.activity.square;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.im.apiutils.ApiBook;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.JsonBean.TopicDetailsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.ResponseFloorEvent;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.SquareCommentAdapter;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.T;

import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页: a story's or a topic's comment floors under the topic itself; posting a floor, liking the topic.
 * A floor opens its replies (ResponseFloorActivity). Which thread is shown comes from SquareCommentManager
 * (type, story or topic id), which openSelf sets.
 */
public class SquareCommentActivity extends TTBaseActivity {
    /**
     * The constant names travel as strings (the manager's type, the report extras) and are read
     * back with valueOf, so renaming a constant breaks those lookups.
     */
    public enum SquareCommentType {
        FLOOR_TYPE_STORY,
        FLOOR_TYPE_TOPIC
    }

    /**
     * Intent extra keys used only by this screen; COMMENT_ID is null unless the screen was opened
     * from a notice.
     */
    private static final String TITLE = "SQUARE_TITLE";
    private static final String COMMENT_ID = "SQUARE_COMMENT_ID";

    private SquareCommentType mType;
    private String mId;
    private View mHead;
    private ListView mListView;
    private EditText mEdit;
    private SquareCommentAdapter mAdapter;
    /**
     * The topic last shown in the header; it is null until the first load, and praiseTopic does
     * nothing until then.
     */
    private SquareListJsonBean.SquareListEntity mTopic;

    public static void openSelf(Context context, String title, String id, SquareCommentType type) {
        open(context, title, id, type, null);
    }

    /**
     * From a notice: the list starts at the floor commentId.
     */
    public static void openSelf(Context context, SquareCommentType type, String id, String commentId) {
        open(context, "", id, type, commentId);
    }

    /**
     * The type is the one set in SquareCommentManager before.
     */
    public static void openSelf(Context context, String id) {
        // Reuses the manager's current type, so the id given must belong to the same kind of
        // thread as the last one opened.
        openSelf(context, "", id, SquareCommentType.valueOf(SquareCommentManager.getInstance().getType()));
    }

    private static void open(Context context, String title, String id, SquareCommentType type, String commentId) {
        SquareCommentManager manager = SquareCommentManager.getInstance();
        // Manager state is shared: opening a thread replaces the type and one of the ids for every
        // screen that reads them, while the other id keeps its old value.
        manager.setType(type.toString());
        if (type == SquareCommentType.FLOOR_TYPE_STORY) {
            manager.setStoryId(id);
        } else {
            manager.setTopicId(id);
        }
        Intent intent = new Intent(context, SquareCommentActivity.class);
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TITLE, title);
        intent.putExtra(COMMENT_ID, commentId);
        context.startActivity(intent);
    }

    /**
     * The comment API of a story's (ApiBook.StoryComment) or a topic's (ApiBook.TopicComment) comments.
     */
    static String commentUrl(SquareCommentType type) {
        return type == SquareCommentType.FLOOR_TYPE_STORY ? ApiBook.StoryComment : ApiBook.TopicComment;
    }

    /**
     * The reply parsed, or null when it is no JSON.
     */
    static TopicDetailsJsonBean parse(String response) {
        // Gson throws JsonSyntaxException on malformed text, which becomes null here; callers
        // treat null as a failure and show their own fallback message.
        try {
            return new Gson().fromJson(response, TopicDetailsJsonBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_square_comment, topContentView);
        SquareCommentManager manager = SquareCommentManager.getInstance();
        // The thread is read from the manager, not the intent, so it is whatever open() wrote
        // last.
        mType = SquareCommentType.valueOf(manager.getType());
        mId = mType == SquareCommentType.FLOOR_TYPE_STORY ? manager.getStoryId() : manager.getTopicId();
        String title = getIntent().getStringExtra(TITLE);
        // An empty title (openSelf from a notice or by id alone) falls back to 评论 until the first
        // load puts the topic's title there.
        setTitle(TextUtils.isEmpty(title) ? "评论" : title);
        setLeftButton(R.drawable.back_default_btn);

        mListView = (ListView) findViewById(R.id.lv_square_comment);
        // The header reuses the square list's row layout and stays hidden until showTopic fills
        // it.
        mHead = LayoutInflater.from(this).inflate(R.layout.adapter_square_list_item_zz, mListView, false);
        mHead.setVisibility(View.INVISIBLE);
        mHead.findViewById(R.id.ll_topic_fave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseTopic();
            }
        });
        // Added as not selectable; click positions include it, and getItemAtPosition goes through
        // the header-wrapped adapter, so positions resolve to floors.
        mListView.addHeaderView(mHead, null, false);
        mAdapter = new SquareCommentAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicDetailsJsonBean.CommentEntity floor = (TopicDetailsJsonBean.CommentEntity) parent.getItemAtPosition(position);
                // the extras of IMUIHelper.openResponseFloorActivity
                Intent intent = new Intent(SquareCommentActivity.this, ResponseFloorActivity.class);
                intent.putExtra("FLOOR_NUMBER", floor.getFloor());
                intent.putExtra("FLOOR_USERNAME", floor.getCreator().getNickName());
                intent.putExtra("FLOOR_USERID", floor.getCreator().getId());
                // FLOOR_IS_NOTICE is not set, so ResponseFloorActivity keeps the number and author
                // given here.
                intent.putExtra("FLOOR_COMMENTID", floor.getCommentId());
                startActivity(intent);
            }
        });
        mEdit = (EditText) findViewById(R.id.et_square_comment);
        findViewById(R.id.tv_square_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // Registered here and unregistered in onDestroy, so replies posted from floor screens
        // opened above this one trigger a reload while this screen is alive.
        EventBus.getDefault().register(this);
        loadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A reply in one of the floors changes its reply count.
     */
    public void onEventMainThread(ResponseFloorEvent event) {
        if (event.eventType == ResponseFloorEvent.Event.TYPE_COMMENT_FLOOR_SUCCESS) {
            loadComments();
        }
    }

    private void loadComments() {
        // Each call refetches the whole list and header; on failure the previous content stays.
        OkHttpClientManager.getAsyn(commentUrl(mType) + "/list?id=" + mId, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.show(SquareCommentActivity.this, R.string.network_err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(String response) {
                TopicDetailsJsonBean bean = parse(response);
                if (bean == null || !"100".equals(bean.getResult())) {
                    T.showShort(SquareCommentActivity.this, bean == null ? "加载失败" : bean.getDescribe());
                    return;
                }
                // A title passed by the caller is kept; only an empty one is replaced by the
                // topic's.
                if (TextUtils.isEmpty(getIntent().getStringExtra(TITLE))) {
                    setTitle(bean.getTopic().getTitle());
                }
                showTopic(bean.getTopic());
                mAdapter.setData(bean.getComments());
                // a notice's floor is shown once, on the first load
                String commentId = getIntent().getStringExtra(COMMENT_ID);
                List<TopicDetailsJsonBean.CommentEntity> floors = bean.getComments();
                if (commentId != null && floors != null) {
                    for (int i = 0; i < floors.size(); i++) {
                        if (commentId.equals(floors.get(i).getCommentId())) {
                            // List positions count the header view; for example, the floor at
                            // index 4 under one header is selected at position 5. The loop does
                            // not stop at a match, so if several floors match, the last one is
                            // selected.
                            mListView.setSelection(i + mListView.getHeaderViewsCount());
                        }
                    }
                    // Removed even when no floor matched, so later reloads never try again.
                    getIntent().removeExtra(COMMENT_ID);
                }
            }
        });
    }

    /**
     * Fills every header view from the topic and also keeps it in mTopic, so praiseTopic works
     * from the copy shown.
     */
    private void showTopic(SquareListJsonBean.SquareListEntity topic) {
        mTopic = topic;
        // Made visible before filling. getCreateTime must hold a whole number, since
        // Integer.parseInt below throws NumberFormatException on anything else.
        mHead.setVisibility(View.VISIBLE);
        ((NotiHeadImage) mHead.findViewById(R.id.iv_square_item_head_img)).loadImage(topic.getCreator().getPortrait());
        ((TextView) mHead.findViewById(R.id.tv_square_item_username)).setText(topic.getCreator().getNickName());
        ((TextView) mHead.findViewById(R.id.tv_square_item_time)).setText(
                DateUtil.getDateWithOutYear(Integer.parseInt(topic.getCreateTime())));
        ((TextView) mHead.findViewById(R.id.tv_square_item_title)).setText(topic.getTitle());
        ((TextView) mHead.findViewById(R.id.tv_square_item_content)).setText(topic.getContent());
        // The layout holds a fixed set of image views: the first images.size() are shown and
        // loaded and the rest are set to GONE. For example, two images with three views shows two
        // and hides one; URLs beyond the number of views are not shown.
        LinearLayout pics = (LinearLayout) mHead.findViewById(R.id.ll_square_item_pics);
        List<String> images = topic.getImages();
        for (int i = 0; i < pics.getChildCount(); i++) {
            boolean shown = images != null && i < images.size();
            pics.getChildAt(i).setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                ImageLoaderUtil.getImageLoaderInstance().displayImage(images.get(i), (ImageView) pics.getChildAt(i));
            }
        }
        // a story is liked on its own page
        mHead.findViewById(R.id.ll_topic_fave).setVisibility(mType == SquareCommentType.FLOOR_TYPE_TOPIC ? View.VISIBLE : View.GONE);
        // The selected state marks the current user's like, which praiseTopic flips.
        mHead.findViewById(R.id.iv_topic_fave).setSelected(topic.getIsFavor());
        ((TextView) mHead.findViewById(R.id.tv_square_item_fave_num)).setText(topic.getFavorCount());
        ((TextView) mHead.findViewById(R.id.tv_square_item_comment_num)).setText("评论 " + topic.getCommentCount());
    }

    private void sendComment() {
        String content = mEdit.getText().toString().trim();
        // A comment that is blank after trimming is refused before any request.
        if (TextUtils.isEmpty(content)) {
            T.showShort(this, "评论内容不能为空");
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        // Unlike a reply, a floor is posted with only the thread id, with no commentId or toUid.
        params.addParams("id", mId);
        params.addParams("content", content);
        OkHttpClientManager.postAsy(commentUrl(mType), params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.show(SquareCommentActivity.this, R.string.network_err, Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(String response) {
                TopicDetailsJsonBean bean = parse(response);
                if (bean != null && "100".equals(bean.getResult())) {
                    mEdit.setText("");
                    T.showShort(SquareCommentActivity.this, "评论成功");
                    // Tells other pages the comment count changed, then reloads so the new floor
                    // and counts show here.
                    modified();
                    loadComments();
                } else {
                    T.showShort(SquareCommentActivity.this, bean == null ? "评论失败" : bean.getDescribe());
                }
            }
        });
    }

    /**
     * Likes the topic, or takes the like back (operation 0), as the square's list does.
     */
    private void praiseTopic() {
        // There is nothing to like before the first load has set mTopic.
        if (mTopic == null) {
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("token", "110");
        params.addParams("resourceID", mTopic.getTopicID());
        params.addParams("resourceType", "0");
        params.addParams("operation", mTopic.getIsFavor() ? "0" : "1");
        OkHttpClientManager.postAsy("https://square-api.example/api/v3/topic/praise", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.showShort(SquareCommentActivity.this, getResources().getString(R.string.square_favor_failed));
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON or lacks "result" throws JSONException and is
                    // ignored, as is any other result, so the header stays unchanged.
                    if (new JSONObject(response).getString("result").equals("100")) {
                        // Counts are updated locally rather than refetched: 12 likes already liked
                        // becomes 11 and unliked, and 12 not liked becomes 13 and liked. The count
                        // is adjusted before isFavor flips because it reads the old state.
                        int favorCount = Integer.valueOf(mTopic.getFavorCount());
                        mTopic.setFavorCount("" + (mTopic.getIsFavor() ? favorCount - 1 : favorCount + 1));
                        mTopic.setIsFavor(mTopic.getIsFavor() ? "0" : "1");
                        showTopic(mTopic);
                        modified();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Tells the pages that show the story or topic that its counts changed.
     */
    private void modified() {
        SquareCommentEvent event = new SquareCommentEvent();
        event.eventType = SquareCommentEvent.EventType.TYPE_MODIFY_STORY_TOPIC;
        EventBus.getDefault().post(event);
    }
}
