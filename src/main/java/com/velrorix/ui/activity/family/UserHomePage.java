/*
 * Shows another user's profile page. On creation it binds its views, connects to the IM service
 * and posts the viewer's id and the profile's id to a server; the parsed reply then fills the
 * header, the counters and the list. Four tab areas each copy one list of the reply (mystorys,
 * myselfstorys, mytopics or myfavor) into the shared list mystorys that HomePageAdapter was built
 * with. currentSelected records the chosen tab, so an item click knows which screen to open. The
 * friend buttons send add or delete requests through an IMService obtained asynchronously from the
 * connector, or open a chat under the session key "1_" plus the profile id.
 */
package com.velrorix.ui.activity.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.R;
import com.velrorix.imservice.entity.RecentInfo;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.ReportActivity;
import com.velrorix.ui.activity.topic.StoryDetailsActivity;
import com.velrorix.ui.activity.topic.TopicContent;
import com.velrorix.ui.adapter.HomePageAdapter;
import com.velrorix.ui.fragment.FFFriendFragment;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.MyListView;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserHomePage extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    @InjectView(R.id.ll_home_top_bg)
    RelativeLayout llHomeTopBg;
    @InjectView(R.id.story_num)
    TextView storyNum;
    @InjectView(R.id.tv_mstory)
    TextView tvMstory;
    @InjectView(R.id.ll_home_story)
    LinearLayout llHomeStory;
    @InjectView(R.id.book_num)
    TextView bookNum;
    @InjectView(R.id.tv_mbook)
    TextView tvMbook;
    @InjectView(R.id.ll_home_book)
    LinearLayout llHomeBook;
    @InjectView(R.id.topic_num)
    TextView topicNum;
    @InjectView(R.id.tv_mtopic)
    TextView tvMtopic;
    @InjectView(R.id.ll_home_topic)
    LinearLayout llHomeTopic;
    @InjectView(R.id.like_num)
    TextView likeNum;
    @InjectView(R.id.tv_mlike)
    TextView tvMlike;
    @InjectView(R.id.ll_home_like)
    LinearLayout llHomeLike;
    @InjectView(R.id.homelist)
    MyListView homelist;
    @InjectView(R.id.tv_story_des)
    TextView tvStoryDes;
    @InjectView(R.id.ll_blue)
    LinearLayout llBlue;
    @InjectView(R.id.iv_home_back)
    ImageView ivHomeBack;
    @InjectView(R.id.tv_word_num)
    TextView tvWordNum;
    @InjectView(R.id.tv_home_add_friend)
    TextView tvHomeAddFriend;
    @InjectView(R.id.tv_home_edit)
    TextView ivHomeEdit;
    @InjectView(R.id.iv_home_head_img)
    CircularImage ivHomeHeadImg;
    @InjectView(R.id.tv_home_name)
    TextView tvHomeName;
    @InjectView(R.id.iv_sex_icon)
    ImageView ivSexIcon;
    @InjectView(R.id.tv_id)
    TextView tvId;
    @InjectView(R.id.tv_introduce)
    TextView tvIntroduce;
    @InjectView(R.id.tv_home_chat)
    TextView tvHomeChat;
    @InjectView(R.id.tv_home_delete_friend)
    TextView tvHomeDeleteFri;
    private int pink;
    private int color_grey;
    /**
     * Id of the profile being shown, read from the intent extra "PERSION_ID". It is sent to the
     * server and reused for reporting, chat session keys and friend requests.
     */
    private String personid;
    /**
     * The logged-in user's id, turned into a String by the "" + prefix. It is sent as the uid
     * parameter and passed on as CREATOR_ID.
     */
    private String loginId;
    /**
     * Friend flag from the server reply, where "0" means not a friend. It stays null until a
     * successful reply arrives.
     */
    private String isFriend;
    private HomePageAdapter adapter;
    /**
     * The one list handed to the adapter. Every refill clears it and adds to it in place rather
     * than assigning a new list, and notifyDataSetChanged follows.
     */
    private List<HomeInfo.PersoninfoEntity.MyHomeEntity> mystorys = new ArrayList<HomeInfo.PersoninfoEntity.MyHomeEntity>();//展示的列表数据源
    /**
     * The last successful reply. While it is null, the tab clicks in onClick do nothing.
     */
    private HomeInfo.PersoninfoEntity personinfo;
    /**
     * Stays null until the connector reports a connection. The add-friend branch checks it before
     * sending.
     */
    private IMService imService;
    /**
     * On connect it stores the service in imService; disconnect does not clear it.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, because injection looks the ids up in
        // it.
        setContentView(R.layout.activity_user_home_page);
        imServiceConnector.connect(this);
        ButterKnife.inject(this);
        pink = getResources().getColor(R.color.pink);
        color_grey = getResources().getColor(R.color.text_color_grey);
        loginId = "" + IMLoginManager.instance().getLoginId();
        personid = getIntent().getStringExtra("PERSION_ID");
        // The adapter is attached before the request is sent, so the reply only has to fill
        // mystorys and notify.
        adapter = new HomePageAdapter(UserHomePage.this, mystorys);
        homelist.setAdapter(adapter);
        initRes();
        // The request is asynchronous, so setSelected(1) runs first. It highlights the first tab,
        // whose data onResAddData later loads.
        ReqHomeInfo();//请求数据
        setSelected(1);//设置视图
    }

    /*请求用户个人页面信息*/
    private void ReqHomeInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("personid", personid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        onReceiveHomeInfoResponse(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showToast("2131034267");

                    }
                });
    }

    /**
     * Tab index from 1 to 4, written only by setSelected and read by onItemClick to choose the
     * target screen.
     */
    private int currentSelected = 1;

    /**
     * A null tvId means ButterKnife.reset has already run in onDestroy, so a late reply is dropped
     * before it can touch cleared views. Gson maps the body to HomeInfo, and only a result of "1"
     * updates the page; any other value leaves it as it was.
     */
    private void onReceiveHomeInfoResponse(String result) {
        LogUtil.d("test", UserHomePage.class.getSimpleName() + "  reuslt  " + result);
        if (tvId == null) {
            return;
        }
        HomeInfo homeinfo = new Gson().fromJson(result, HomeInfo.class);
        if (homeinfo.getResult().equals("1")) {
            personinfo = homeinfo.getPersoninfo();
            onResAddData(personinfo);
        }
    }

    /*将返回的信息添加到集合中*/
    private void onResAddData(HomeInfo.PersoninfoEntity personinfo) {

        // Clearing first keeps a second reply from appending to entries the first one already
        // added.
        mystorys.clear();

        tvId.setText(personinfo.getId());//id
        tvWordNum.setText(personinfo.getWordcount());//字数

        tvHomeName.setText(personinfo.getNickname());//名字
        isFriend = personinfo.getIsfriend();//是否是好友  0不是

        // "0" shows only the add button; any other value hides it and shows chat and delete
        // instead.
        if (isFriend.equals("0")) {
            tvHomeAddFriend.setVisibility(View.VISIBLE);
            tvHomeChat.setVisibility(View.GONE);
            tvHomeDeleteFri.setVisibility(View.GONE);
        } else {
            tvHomeAddFriend.setVisibility(View.GONE);
            tvHomeChat.setVisibility(View.VISIBLE);
            tvHomeDeleteFri.setVisibility(View.VISIBLE);
        }

        // Gender "1" picks the man icon and blue theme; every other value, including an empty one,
        // picks the woman icon and pink.
        if (personinfo.getGender().equals("1")) {
            ivSexIcon.setImageResource(R.drawable.home_man_icon);
            llHomeTopBg.setBackgroundResource(R.drawable.bg_info_blue);
            tvHomeChat.setTextColor(getResources().getColor(R.color.blue));
            tvHomeDeleteFri.setTextColor(getResources().getColor(R.color.blue));
            tvHomeAddFriend.setTextColor(getResources().getColor(R.color.blue));
        } else {
            ivSexIcon.setImageResource(R.drawable.home_woman_icon);
            llHomeTopBg.setBackgroundResource(R.drawable.bg_info_pink);
            tvHomeChat.setTextColor(getResources().getColor(R.color.pink));
            tvHomeDeleteFri.setTextColor(getResources().getColor(R.color.pink));
            tvHomeAddFriend.setTextColor(getResources().getColor(R.color.pink));

        }



        String intro = personinfo.getIntro();
        // A null or empty intro is replaced by a fixed placeholder text.
        if (!TextUtils.isEmpty(intro))
            tvIntroduce.setText(personinfo.getIntro());
        else {
            tvIntroduce.setText("\u6682\u65e0\u7b80\u4ecb");
        }

        // A missing list shows "0"; otherwise the count is shown, so a list of 3 favourites
        // displays "3".
        if (personinfo.getMyfavor() != null && personinfo.getMyfavor().size() >= 0)//收藏
            likeNum.setText(personinfo.getMyfavor().size() + "");
        else {
            likeNum.setText("0");
        }
        if (personinfo.getMyselfstorys() != null && personinfo.getMyselfstorys().size() >= 0)
            bookNum.setText(personinfo.getMyselfstorys().size() + "");
        else {
            bookNum.setText("0");
        }
        if (personinfo.getMytopics() != null && personinfo.getMytopics().size() >= 0)
            topicNum.setText(personinfo.getMytopics().size() + "");
        else {
            topicNum.setText("0");
        }
        //设置我的剧也就是第一个的数据。
        List<HomeInfo.PersoninfoEntity.MyHomeEntity> storys = personinfo.getMystorys();
        // The first tab's list is loaded here to match the tab that setSelected(1) marked in
        // onCreate.
        if (storys != null && storys.size() > 0) {
            mystorys.addAll(storys);
            adapter.notifyDataSetChanged();
        }
        storyNum.setText(storys.size() + "");
        // BitmapUtils loads the portrait from the reply's address into the round image and falls
        // back to home_head_icon if loading fails.
        BitmapUtils bu = new BitmapUtils(this);
        bu.configDefaultLoadFailedImage(R.drawable.home_head_icon).display(ivHomeHeadImg, personinfo.getPortrait());
    }

    private void initRes() {
        // The list itself is made non-focusable and non-clickable, while item clicks are still
        // delivered to onItemClick.
        homelist.setSelected(false);
        homelist.setFocusable(false);
        homelist.setClickable(false);
        homelist.setHeaderDividersEnabled(false);
        // All clickable views share this activity as listener; onClick tells them apart by view
        // id.
        ivHomeBack.setOnClickListener(this);
        tvHomeAddFriend.setOnClickListener(this);
        llHomeBook.setOnClickListener(this);
        llHomeStory.setOnClickListener(this);
        llHomeTopic.setOnClickListener(this);
        llHomeLike.setOnClickListener(this);
        tvHomeChat.setOnClickListener(this);
        tvHomeDeleteFri.setOnClickListener(this);
        ivHomeEdit.setOnClickListener(this);
        homelist.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the views here is what the tvId check in onReceiveHomeInfoResponse relies on.
        // Disconnecting stops receiving service callbacks.
        ButterKnife.reset(this);
        imServiceConnector.disconnect(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_edit:
                Intent intent = new Intent(this, ReportActivity.class);
                // Opens the report screen with type "PERSION_ID" and the profile id under the same
                // key.
                intent.putExtra("REPORT_TYPE", "PERSION_ID");
                intent.putExtra("PERSION_ID", personid);
                startActivity(intent);
                break;
            case R.id.tv_home_add_friend:
                // When the user is already a friend, this button opens the chat instead. The add
                // request goes out only while imService is connected, and the toast is shown just
                // before it is sent.
                if (isFriend.equals("0")) {

                    if (imService != null) {
                        showToast("\u7533\u8bf7\u6210\u529f");
                        imService.getMessageManager().sendAddFriendReq(Integer.valueOf(personid));
                    }
                } else {
                    // Chat session keys take the form "1_" plus the profile id, for example
                    // "1_42".
                    IMUIHelper.openChatActivity(this, "1_" + personid);
                }
                break;
            case R.id.tv_home_chat:
                //聊天
                IMUIHelper.openChatActivity(this, "1_" + personid);
                break;
            case R.id.tv_home_delete_friend:
                //删除好友
                imService.getMessageManager().sendDelFriendReq(Integer.valueOf(personid));
                RecentInfo recentInfo = new RecentInfo();
                String sessionKey = "1_" + personid;
                recentInfo.setSessionKey(sessionKey);
                recentInfo.setPeerId(Integer.valueOf(personid));
                recentInfo.setSessionType(1);
                imService.getSessionManager().reqRemoveSession(recentInfo);
                showToast("\u5220\u9664\u6210\u529f");
                finish();
                FFFriendFragment.isRefresh = true;
                break;
            case R.id.ll_home_story:
                // Tab clicks are ignored until a reply has arrived. Each tab then marks itself
                // selected, refills mystorys from its own list, and either shows the list or hides
                // it behind a placeholder text in tvStoryDes.
                if (personinfo == null) break;
                setSelected(1);
                //剧
                mystorys.clear();
                mystorys.addAll(personinfo.getMystorys());
                if (mystorys != null && mystorys.size() > 0) {

                    homelist.setVisibility(View.VISIBLE);
                    tvStoryDes.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    tvStoryDes.setVisibility(View.VISIBLE);
                    tvStoryDes.setText("\u4ed6\u8fd8\u6ca1\u6709\u53d1\u5e03\u8fc7\u5267");
                    homelist.setVisibility(View.GONE);
                }

                break;
            case R.id.ll_home_book:
                if (personinfo == null) break;
                setSelected(2);
                //故事
                mystorys.clear();
                // Same steps as the first tab, using myselfstorys.
                mystorys.addAll(personinfo.getMyselfstorys());

                if (mystorys != null && mystorys.size() > 0) {
                    homelist.setVisibility(View.VISIBLE);
                    tvStoryDes.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    tvStoryDes.setVisibility(View.VISIBLE);
                    tvStoryDes.setText("\u4ed6\u8fd8\u6ca1\u6709\u53d1\u5e03\u8fc7\u6545\u4e8b");
                    homelist.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_home_topic:
                if (personinfo == null) break;
                setSelected(3);
                //话题
                mystorys.clear();
                // Same steps as the first tab, using mytopics; onItemClick treats items here as
                // topics.
                mystorys.addAll(personinfo.getMytopics());
                if (mystorys != null && mystorys.size() > 0) {

                    homelist.setVisibility(View.VISIBLE);
                    tvStoryDes.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                } else {
                    homelist.setVisibility(View.GONE);
                    tvStoryDes.setVisibility(View.VISIBLE);
                    tvStoryDes.setText("\u4ed6\u8fd8\u6ca1\u6709\u53d1\u5e03\u8fc7\u8bdd\u9898");
                }

                break;
            case R.id.ll_home_like:
                if (personinfo == null) break;
                setSelected(4);

                //喜欢
                mystorys.clear();
                // Same steps as the first tab, using myfavor; onItemClick opens these by the
                // item's id rather than its storyid.
                mystorys.addAll(personinfo.getMyfavor());
                if (mystorys != null && mystorys.size() > 0) {

                    homelist.setVisibility(View.VISIBLE);
                    tvStoryDes.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {

                    tvStoryDes.setVisibility(View.VISIBLE);
                    tvStoryDes.setText("\u4ed6\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u5185\u5bb9");
                    homelist.setVisibility(View.GONE);
                }

                break;
            case R.id.iv_home_back:
                finish();
                break;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Marks the label and the count of the chosen tab as selected and clears the other three. A
     * tag outside 1 to 4 only updates currentSelected.
     */
    private void setSelected(int tag) {
        currentSelected = tag;
        switch (tag) {
            case 1:
                tvMstory.setSelected(true);
                tvMbook.setSelected(false);
                tvMtopic.setSelected(false);
                tvMlike.setSelected(false);
                storyNum.setSelected(true);
                bookNum.setSelected(false);
                topicNum.setSelected(false);
                likeNum.setSelected(false);
                break;
            case 2:
                tvMbook.setSelected(true);
                tvMstory.setSelected(false);
                tvMtopic.setSelected(false);
                tvMlike.setSelected(false);
                storyNum.setSelected(false);
                bookNum.setSelected(true);
                topicNum.setSelected(false);
                likeNum.setSelected(false);
                break;
            case 3:
                tvMtopic.setSelected(true);
                tvMbook.setSelected(false);
                tvMstory.setSelected(false);
                tvMlike.setSelected(false);
                storyNum.setSelected(false);
                bookNum.setSelected(false);
                topicNum.setSelected(true);
                likeNum.setSelected(false);
                break;
            case 4:
                tvMlike.setSelected(true);
                tvMbook.setSelected(false);
                tvMtopic.setSelected(false);
                tvMstory.setSelected(false);
                storyNum.setSelected(false);
                bookNum.setSelected(false);
                topicNum.setSelected(false);
                likeNum.setSelected(true);
                break;
        }
    }

    //=================================ListView item的点击事件
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's list, which is the list of the tab currently shown.
        HomeInfo.PersoninfoEntity.MyHomeEntity mh = adapter.getMystorys().get(position);
        String type = mh.getType();
        switch (currentSelected) {

            case 1:
                // Tabs 1 and 2 both route by storyid through the type-based helper below.
                startActivity(mh.getStoryid(), type);//剧
                break;
            case 2:
                startActivity(mh.getStoryid(), type);//故事
                break;
            case 3:
                //话题
                Intent it = new Intent(this, TopicContent.class);
                // Topic items open TopicContent directly with their topicid and skip the type
                // check.
                it.putExtra("TOPIC_ID",mh.getTopicid());
                startActivity(it);
                break;
            case 4:
                //喜欢
                startActivity(mh.getId(), type);
                break;

        }
    }

    /**
     * Overloads Activity.startActivity and routes by type. A null or empty type or "0" opens
     * StoryDetailsActivity, "1" opens HisBook, and any other value opens TopicContent with the id
     * as TOPIC_ID. For example, a liked item with type "2" opens as a topic.
     */
    private void startActivity(String id, String type) {

        if (TextUtils.isEmpty(type)) {
            Intent intent = new Intent(this, StoryDetailsActivity.class);
            intent.putExtra("STORY_ID",id);
            startActivity(intent);
        } else {
            if (type.equals("1")) {
                //进入剧
                Intent intent = new Intent(this, HisBook.class);
                intent.putExtra("STORY_ID", id);
                // CREATOR_ID receives loginId, the viewer's own id, not personid.
                intent.putExtra("CREATOR_ID", loginId);
                startActivity(intent);

            } else if (type.equals("0")) {
                Intent intent = new Intent(this, StoryDetailsActivity.class);
                intent.putExtra("STORY_ID",id);
                startActivity(intent);
            } else {
                Intent it = new Intent(this, TopicContent.class);
                it.putExtra("TOPIC_ID", id);
                startActivity(it);
            }
        }

    }

}
