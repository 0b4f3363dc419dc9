package com.velrorix.ui.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.JsonBean.TopicDetailResult;
import com.velrorix.R;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.TopicMessageActivity;
import com.velrorix.ui.activity.family.UserHomePage;
import com.velrorix.ui.adapter.TopicUserAdapter;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.MyGridView;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicContent extends Activity implements View.OnClickListener{

    @InjectView(R.id.topicBlack)
    ImageView topicBlack;
    @InjectView(R.id.topicGridview)
    MyGridView topicGridview;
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


    private int startFlg;
    private String praisenum, loginId, topicid;
    private TopicUserAdapter adapter;
    private BitmapUtils utils;
    private int behavior,gId;
    private TopicDetailResult.TopicdetailEntity topicdetailEntity;
    private List<TopicDetailResult.TopicdetailEntity.UserlistEntity> userlist=new ArrayList<>();
    private final int START_FLG_SET = 1;
    private final int START_FLG_NO_SET = 0;
    private IMService imService;

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
        }

        @Override
        public void onServiceDisconnected() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_content);
        imServiceConnector.connect(this);
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        loginId = "" + IMLoginManager.instance().getLoginId();
        topicid = getIntent().getStringExtra("TOPIC_ID");
        initAdapter();
        GetTopicDetail();
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gId == 0){
                    Toast.makeText(TopicContent.this,"这个话题太老了，请勿评论",Toast.LENGTH_SHORT).show();
                }
                else {
                    startFlg = START_FLG_SET;
                    GroupEntity groupEntity =  IMGroupManager.instance().findGroup(gId);
                    if (groupEntity == null) {
                        // request for group info
                        IMGroupManager.instance().reqGroupDetailInfo(gId);
                    } else {
                        // get info from local
                        checkExistAndStartChat(groupEntity);
                    }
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        rlTopicJubao.setOnClickListener(TopicContent.this);
        ivTopFave.setOnClickListener(TopicContent.this);
        topicGridview.setSelector(new ColorDrawable(0));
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
            gId = Integer.valueOf(topicdetailEntity.getGroupid());
            praisenum = topicdetailEntity.getPraisenum();
            tvFaveNum.setText(praisenum);
            tvTopTopicCreate.setText(topicdetailEntity.getCreatorname() + "的话题");
            tvTopicTitle.setText(topicdetailEntity.getTopictitle());
            tvTopicTime.setText(DateUtil.returnDateWithOutYear(Integer.parseInt(topicdetailEntity.getCreattime())));
            ivBookHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(TopicContent.this,UserHomePage.class);
                    i.putExtra("PERSION_ID",topicdetailEntity.getCreatorid());
                    startActivity(i);
                }
            });
            if (topicdetailEntity.getIspraised().equals("1")) {
                tvFaveNum.setSelected(true);
            } else {
                tvFaveNum.setSelected(false);
            }
            utils = new BitmapUtils(this);
            utils.display(ivBookHeadImg, topicdetailEntity.getCreatorportrait());
            if (!TextUtils.isEmpty(topicdetailEntity.getTopicimgs())) {
                ivTopicImg.setVisibility(View.VISIBLE);
                utils.display(ivTopicImg, topicdetailEntity.getTopicimgs());
            }
            tvTopicContent.setText(topicdetailEntity.getTopiccontent());
            commentNum.setText(topicdetailEntity.getCommentnum() + "条评论");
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
            case R.id.rl_jubao_btn:
                IMUIHelper.openReportActivity(this, topicid);
                break;
            case R.id.comment:
                if (topicdetailEntity == null) {
                    T.showShort(TopicContent.this, "暂时不能评论");
                }
                gId = Integer.parseInt(topicdetailEntity.getGroupid());
                IMGroupManager.instance().reqGroupDetailInfo(gId);
                break;
            case R.id.topicBlack:
                TopicContent.this.finish();
                break;
            case R.id.iv_top_fave:
            case R.id.tv_fave_num:
                if (topicdetailEntity != null) {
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
                            if ("1".equals(result)) {
                                if (behavior == 1) {
                                    if (praisenum != null) {
                                        praisenum = "" + (Integer.parseInt(praisenum) + 1);
                                    }
                                    tvFaveNum.setText(praisenum);
                                    topicdetailEntity.setPraisenum(praisenum);
                                    topicdetailEntity.setIspraised("1");
                                    ivTopFave.setSelected(true);
                                } else {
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

    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case CHANGE_GROUP_MEMBER_FAIL:
            case CHANGE_GROUP_MEMBER_TIMEOUT:
                startFlg = START_FLG_NO_SET;
                T.showShort(TopicContent.this, "暂时不能评论");
                break;
            case CHANGE_GROUP_MEMBER_SUCCESS: {
                Log.d("storyDeatilsActivity","CHANGE_GROUP_MEMBER_SUCCESS is called");
            }
            break;
            case GROUP_INFO_UPDATED: {
                if (startFlg == START_FLG_SET) {
                    GroupEntity group = event.getGroupEntity();
                    if (group.getPeerId() == gId) {
                        checkExistAndStartChat(group);
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    private void checkExistAndStartChat(GroupEntity groupEntity) {
        String userList = groupEntity.getUserList();
        String userid = "" + IMLoginManager.instance().getLoginId();
        if (userList.contains(userid)) {
            startCommentGroupChat();
        } else {
            Set<Integer> ids = new HashSet<>();
            ids.add(IMLoginManager.instance().getLoginId());
            IMGroupManager.instance().reqAddGroupMember(gId, ids);
        }
    }

    private void startCommentGroupChat() {
        startFlg = START_FLG_NO_SET;
        Intent intent = new Intent(this, TopicMessageActivity.class);
        intent.putExtra("chat_session_key", "2_" + gId);
        intent.putExtra("url", topicdetailEntity.getCreatorportrait());
        intent.putExtra("title", topicdetailEntity.getTopictitle());
        intent.putExtra("name", topicdetailEntity.getCreatorname());
        intent.putExtra("time", topicdetailEntity.getCreattime());
        startActivity(intent);
    }


}
