/*
 * Shows the detail screen for one topic. It reads the topic id from the launching Intent, posts it
 * with the user id to the server, and fills the header, image, text, counts and participant grid
 * from the JSON reply. The reply's group id and topic entity are kept in fields that later taps
 * rely on. The comment button opens the group chat only once a non-zero group id has arrived. The
 * like button toggles the praise state through a second request and updates the count locally on
 * success.
 */
package com.velrorix.ui.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velrorix.JsonBean.TopicDetailResult;
import com.velrorix.R;
import com.velrorix.ui.activity.chat.topic.TopicMessageActivity;
import com.velrorix.ui.adapter.TopicUserAdapter;
import com.velrorix.ui.customview.NoScrollGridView;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicContent extends Activity implements View.OnClickListener{

    @InjectView(R.id.topicBlack)
    ImageView topicBlack;
    @InjectView(R.id.topicGridview)
    NoScrollGridView topicGridview;
    @InjectView(R.id.iv_book_head_img)
    CircularImage ivBookHeadImg;
    @InjectView(R.id.tv_top_topic_create)
    TextView tvTopTopicCreate;
    @InjectView(R.id.tv_topic_time)
    TextView tvTopicTime;
    @InjectView(R.id.iv_top_fave)
    ImageView ivTopFave;
    @InjectView(R.id.tv_fave_num)
    TextView tvFaveNum;
    @InjectView(R.id.tv_topic_title)
    TextView tvTopicTitle;
    @InjectView(R.id.rl_topic_jubao)
    RelativeLayout rlTopicJubao;
   @InjectView(R.id.iv_topic_img)
    ImageView ivTopicImg;
   @InjectView(R.id.tv_topic_content)
    TextView tvTopicContent;
    @InjectView(R.id.tv_topic_comment_user_num)
    TextView tvTopicCommentUserNum;
    @InjectView(R.id.comment_num)
    TextView commentNum;
    @InjectView(R.id.comment)
    ImageView comment;


    /**
     * praisenum holds the like count as text, as the server sent it, and is rewritten in place
     * after each successful praise request.
     */
    private String praisenum, loginId, topicid;
    private TopicUserAdapter adapter;
    private BitmapUtils utils;
    /**
     * behavior is the action sent to the praise endpoint: 1 adds a like and 0 removes it. gId is
     * the chat group id from the topic reply and stays 0 until that reply arrives.
     */
    private int behavior,gId;
    private TopicDetailResult.TopicdetailEntity topicdetailEntity;
    /**
     * The adapter reads from this same list, so items are added to it rather than replacing it.
     */
    private List<TopicDetailResult.TopicdetailEntity.UserlistEntity> userlist=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_content);
        // Views must be injected right after setContentView and before initAdapter, which uses
        // rlTopicJubao, ivTopFave and topicGridview.
        ButterKnife.inject(this);
        loginId = LoginManager.getInstance().getLoginUid(this);
        topicid = getIntent().getStringExtra("TOPIC_ID");
        initAdapter();
        // The request is sent now but answered later, so the listeners below are set before any
        // topic data exists.
        GetTopicDetail();
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gId is also 0 before the detail reply arrives, so an early tap shows the same
                // toast instead of opening a chat with no topic entity.
                if (gId == 0){
                    Toast.makeText(TopicContent.this,"这个话题太老了，请勿评论",Toast.LENGTH_SHORT).show();
                }
                else {
                    startCommentGroupChat();
                }
            }
        });
        topicBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initAdapter() {
        // The report row and the like icon go through this activity's onClick switch, while the
        // comment and back buttons get their own listeners in onCreate.
        rlTopicJubao.setOnClickListener(TopicContent.this);
        ivTopFave.setOnClickListener(TopicContent.this);
        topicGridview.setSelector(new ColorDrawable(0));
        // The two true flags pause image loading while the grid is scrolled and while it is flung.
        topicGridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        adapter = new TopicUserAdapter(this, userlist);
        topicGridview.setAdapter(adapter);
    }

    private void GetTopicDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("topicid", topicid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetTopicDetail", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onReceiveTopicDetail(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                T.showShort(TopicContent.this, R.string.network_err);
            }
        });
    } private void onReceiveTopicDetail(String result) {
        TopicDetailResult topicDetailResult = new Gson().fromJson(result, TopicDetailResult.class);
        if (topicDetailResult.getResult().equals("1")) {

            topicdetailEntity = topicDetailResult.getTopicdetail();
            // groupid arrives as a string. A non-zero value enables the comment button; "0" keeps
            // it showing the toast.
            gId = Integer.valueOf(topicdetailEntity.getGroupid());
            praisenum = topicdetailEntity.getPraisenum();
            tvFaveNum.setText(praisenum);
            tvTopTopicCreate.setText(topicdetailEntity.getCreatorname() + "的话题");
            tvTopicTitle.setText(topicdetailEntity.getTopictitle());
            // creattime arrives as text and is parsed to an int before DateUtil formats it.
            tvTopicTime.setText(DateUtil.returnDateWithOutYear(Integer.parseInt(topicdetailEntity.getCreattime())));
            ivBookHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMUIHelper.openUserInfo(TopicContent.this, topicdetailEntity.getCreatorid());
                }
            });
            // Only the exact string "1" counts as liked; any other value clears the selected
            // state.
            if (topicdetailEntity.getIspraised().equals("1")) {
                tvFaveNum.setSelected(true);
            } else {
                tvFaveNum.setSelected(false);
            }
            utils = new BitmapUtils(this);
            utils.display(ivBookHeadImg, topicdetailEntity.getCreatorportrait());
            // The topic image view is made visible only when an image address is present;
            // otherwise it keeps the visibility the layout gives it.
            if (!TextUtils.isEmpty(topicdetailEntity.getTopicimgs())) {
                ivTopicImg.setVisibility(View.VISIBLE);
                utils.display(ivTopicImg, topicdetailEntity.getTopicimgs());
            }
            tvTopicContent.setText(topicdetailEntity.getTopiccontent());
            commentNum.setText(topicdetailEntity.getCommentnum() + "条评论");
            // The list is appended to rather than replaced because the adapter holds it. The count
            // below comes from its size, so three users give "3人".
            userlist.addAll(topicdetailEntity.getUserlist());
            adapter.notifyDataSetChanged();
            if(userlist != null && userlist.size() > 0){
                tvTopicCommentUserNum.setText(userlist.size() + "人");
            }else{
                tvTopicCommentUserNum.setText("0人");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_topic_jubao:
                // Opens the report screen for this topic, passing the id together with its extra
                // key.
                IMUIHelper.openReportActivity(this, topicid, "TOPIC_ID");
                break;
            case R.id.comment:
                if (topicdetailEntity == null) {
                    T.showShort(TopicContent.this, "暂时不能评论");
                }
                gId = Integer.parseInt(topicdetailEntity.getGroupid());
                startCommentGroupChat();
                break;
            case R.id.topicBlack:
                TopicContent.this.finish();
                break;
            case R.id.iv_top_fave:
            case R.id.tv_fave_num:
                if (topicdetailEntity != null) {
                    // A liked topic sends behavior 0 to withdraw the like, and an unliked one
                    // sends 1 to add it. Nothing is sent before the detail reply has set
                    // topicdetailEntity.
                    if (topicdetailEntity.getIspraised().equals("1")) {
                        behavior = 0;
                    } else {
                        behavior = 1;
                    }
                    requestPraise();
                }
                break;

        }
    }

    private void requestPraise() {
        RequestParams param = new RequestParams();
        param.addBodyParameter("uid", loginId);
        param.addBodyParameter("topicid", topicid);
        param.addBodyParameter("behavior", "" + behavior);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/PraiseTopics", param, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String content = responseInfo.result;
                        try {
                            String result = new JSONObject(content).getString("result");
                            // The count and state change only when the server answers "1". Any
                            // other result, or a reply that is not JSON, leaves the screen as it
                            // was.
                            if ("1".equals(result)) {
                                if (behavior == 1) {
                                    if (praisenum != null) {
                                        // Counts are kept as strings and rebuilt by parsing, so
                                        // "7" with behavior 1 becomes "8". The entity is updated
                                        // too, so the next tap chooses the opposite behavior.
                                        praisenum = "" + (Integer.parseInt(praisenum) + 1);
                                    }
                                    tvFaveNum.setText(praisenum);
                                    topicdetailEntity.setPraisenum(praisenum);
                                    topicdetailEntity.setIspraised("1");
                                    ivTopFave.setSelected(true);
                                } else {
                                    // For example "8" becomes "7", and ispraised is set to "0", so
                                    // the next tap sends behavior 1.
                                    praisenum = "" + (Integer.parseInt(praisenum) - 1);
                                    tvFaveNum.setText(praisenum);
                                    topicdetailEntity.setPraisenum(praisenum);
                                    topicdetailEntity.setIspraised("0");
                                    ivTopFave.setSelected(false);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        T.showShort(TopicContent.this, R.string.network_err);
                    }
                });
    }

    private void startCommentGroupChat() {
        Intent intent = new Intent(this, TopicMessageActivity.class);
        // The session key is the group id prefixed with "2_", so gId 15 gives "2_15". The creator
        // and title extras come from topicdetailEntity, which must already be set.
        intent.putExtra("SESSION_KEY", "2_" + gId);
        intent.putExtra("portrait", topicdetailEntity.getCreatorportrait());
        intent.putExtra("TITLE", topicdetailEntity.getTopictitle());
        intent.putExtra("CREATOR_NAME", topicdetailEntity.getCreatorname());
        intent.putExtra("CREATOR_TIME", topicdetailEntity.getCreattime());
        startActivity(intent);
    }


}
