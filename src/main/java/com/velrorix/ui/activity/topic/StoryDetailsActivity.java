/*
 * Shows one story's details: it fetches them by POST using the STORY_ID extra, fills the header
 * views and switches four tab fragments inside frame_content. The parsed reply, sdb, is the shared
 * state nearly every method reads, and onClick ignores clicks until it exists. changeFragment
 * hides the current tab, shows or adds the chosen one, then pushes sdb's matching section into it
 * after a delay. Likes go to a server, while joining the story's group and opening its comment
 * chat go through the IM managers. Group results return via EventBus to onEventMainThread.
 */
package com.velrorix.ui.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.JsonBean.StoryDetailsBean;
import com.velrorix.R;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.TopicMessageActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.ui.customview.StoryDetailsPopupWindow;
import com.velrorix.ui.fragment.Bquan;
import com.velrorix.ui.fragment.Read;
import com.velrorix.ui.fragment.Select1Fragment;
import com.velrorix.ui.fragment.Select2Fragment;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    @InjectView(R.id.left_btn)
    ImageView leftBtn;
    @InjectView(R.id.img_icon)
    CircularImage imgIcon;
    @InjectView(R.id.tv_name)
    TextView tvName;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.img_collection)
    ImageView imgCollection;
    @InjectView(R.id.tv_cellection)
    TextView tvCellection;
    @InjectView(R.id.img_more)
    ImageView imgMore;
    @InjectView(R.id.topbar)
    RelativeLayout topbar;
    @InjectView(R.id.img_bg)
    ImageView imgBg;
    @InjectView(R.id.tv_update_time)
    TextView tvUpdateTime;
    @InjectView(R.id.tv_words_num)
    TextView tvWordsNum;
    @InjectView(R.id.tv_select_1)
    TextView tvSelect1;
    @InjectView(R.id.tv_select_2)
    TextView tvSelect2;
    @InjectView(R.id.tv_select_3)
    TextView tvSelect3;
    @InjectView(R.id.tv_select_4)
    TextView tvSelect4;
    @InjectView(R.id.img_chat)
    ImageView imgChat;
    @InjectView(R.id.tv_class)
    TextView tvClass;
    @InjectView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.frame_content)
    FrameLayout frameContent;
    @InjectView(R.id.img_shenqin)
    ImageView imgShenqin;
    @InjectView(R.id.img_read)
    ImageView imgRead;
    @InjectView(R.id.img_banquan)
    ImageView imgBanquan;
    /**
     * Popup opened from imgMore; its dismiss and delete callbacks are attached in initView.
     */
    private StoryDetailsPopupWindow pop;
    /**
     * Read from the STORY_ID extra; sent with both server requests and handed on to Read and
     * Bquan.
     */
    private String storyid;
    /**
     * Null until the GetStoryInfo reply parses; setData, setFragmentData, onClick and the chat
     * launch all read from it.
     */
    private StoryDetailsBean sdb;
    /**
     * Null until the first changeFragment call; the values it is compared with, "1" to "4", come
     * from the tab views' tags.
     */
    private String curTag; // 说明这是当前子 fragment 的TAG 号
    /**
     * Set in onClick just before requestPraise and read again in its callback to decide whether to
     * add or subtract one.
     */
    private int behavior; // 0：取消点赞，1：发出点赞
    /**
     * Creator id taken from the reply in setData; the join handler parses it as an integer to
     * compare with the login id.
     */
    private String adminId;

    private final int START_FLG_SET = 1;
    private final int START_FLG_NO_SET = 0;
    /**
     * START_FLG_SET while a chat launch waits for group info, so only GROUP_INFO_UPDATED events
     * arriving in that window can open a chat; cleared when the chat starts or the member change
     * fails.
     */
    private int startFlg;
    /**
     * Group chosen for the comment chat; matched against the peer id of group events and used in
     * the chat session key.
     */
    private int gId;
    /**
     * Stays null until onIMServiceConnected runs; the join handler calls through it.
     */
    private IMService imService;

    private IMServiceConnector imServiceConnector = new IMServiceConnector(){

        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onIMServiceConnected() {
            // Caches the service once binding completes; nothing else in this activity assigns
            // imService.
            imService = imServiceConnector.getIMService();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding completes later through the callback above, so imService may still be null
        // during the first clicks.
        imServiceConnector.connect(StoryDetailsActivity.this);
        setContentView(R.layout.activity_story_details);
        // Must follow setContentView, since every injected view is required and is looked up in
        // the inflated layout.
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        // initView reads storyid, which request sends, so the two must run in this order.
        initView();
        request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the connect and register from onCreate; without unregistering, EventBus would
        // keep delivering GroupEvents to the finished activity.
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        // The tabs get their listener first, then tab "1" is opened while sdb is still null, so
        // its delayed fill does nothing; setData fills it later once the story arrives.
        tvSelect1.setOnClickListener(this);
        tvSelect2.setOnClickListener(this);
        tvSelect3.setOnClickListener(this);
        tvSelect4.setOnClickListener(this);
        // 默认设置为1的fragment
        changeFragment((String) tvSelect1.getTag(), Select1Fragment.class);

        imgCollection.setOnClickListener(this);
        tvCellection.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        imgShenqin.setOnClickListener(this);
        imgRead.setOnClickListener(this);
        imgBanquan.setOnClickListener(this);
        imgChat.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        // Read after the default tab is opened but before request, which needs it.
        storyid = getIntent().getStringExtra("STORY_ID");
        pop = new StoryDetailsPopupWindow(this);
        // onClick toggles imgMore's selected state before showing the popup; closing the popup any
        // way resets it here.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgMore.setSelected(false);
            }
        });
        // Reachable only after sdb is set, because pop.show is called only from onClick, which
        // requires sdb. A false result leaves the screen open.
        pop.setDelStoryInterface(new StoryDetailsPopupWindow.IsDelStoryInterface() {
            @Override
            public void isDel(boolean isDel) {
                if (isDel) {
                    Intent intent = new Intent();
                    intent.setAction("com.yuxi.delstory");
                    intent.putExtra("id", sdb.getId());
                    sendBroadcast(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Posts the login id, as a decimal string, and storyid as form fields. On success it parses
     * the JSON body into StoryDetailsBean, stores it in sdb and fills the views through setData.
     * Malformed JSON is only printed, which leaves sdb null so every click stays ignored. A failed
     * request changes nothing.
     */
    private void request() {

        RequestParams param = new RequestParams();
        param.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
        param.addBodyParameter("storyid", storyid);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetStoryInfo", param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                try {
                    sdb = new Gson().fromJson(content, StoryDetailsBean.class);
                    setData();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    private void setData() {

        if (sdb != null) {

            // 是否显示申请加入组成员
            if (sdb.getRelation().equals("none")) {
                imgShenqin.setVisibility(View.VISIBLE);
            } else {
                imgShenqin.setVisibility(View.GONE);
            }

            BitmapUtils bu = new BitmapUtils(this);
            bu.display(imgIcon, sdb.getPortrait()); // 头像
            // Kept for the join handler, which compares it with the login id.
            adminId = sdb.getCreatorid();
            tvName.setText(sdb.getCreatorname()); // 作者名字
            // Both time fields are parsed with Integer.parseInt, so they must be whole numbers
            // that fit in an int. An empty field leaves the view's text untouched.
            if (!TextUtils.isEmpty(sdb.getCreatetime())) {
                tvTime.setText(DateUtil.returnDateWithOutYear(Integer.parseInt(sdb
                        .getCreatetime()))); // 创建的时间
            }
            // Only the exact string "1" counts as liked; any other value shows the unliked state.
            if (sdb.getIspraisedbyuser().equals("1")) { // 是否已经点赞
                imgCollection.setSelected(true);
            } else {
                imgCollection.setSelected(false);
            }
            // requestPraise later reads this text back and parses it as an int to adjust the
            // count.
            tvCellection.setText(sdb.getPraisenum()); // 点赞数量
            bu.display(imgBg, sdb.getStoryimg());
            tvTitle.setText(sdb.getTitle()); // 故事名称
            if (!TextUtils.isEmpty(sdb.getUpdatetime())) {
                tvUpdateTime.setText("最近更新时间： "
                        + DateUtil.returnDateWithDayAndTime(Integer.parseInt(sdb
                        .getUpdatetime())));
            }
            if (!TextUtils.isEmpty(sdb.getWordcount())) {
                // Counts of 10000 or more are shown in units of 10000 with an "w" suffix: 12345
                // gives 1.2345, shown as "1.2w". Counts from 1000 up use thousands with a "k"
                // suffix: 1500 gives "1.5k", and 9999 rounds to "10.0k". Smaller counts are
                // truncated to an int, so 999 gives "999".
                float numWord = Float.parseFloat(sdb.getWordcount());
                if (numWord >= 10000) {
                    float n = numWord / 10000;
                    tvWordsNum.setText("字数：" + String.format("%.1f", n) + "w");
                } else if (numWord >= 1000) {
                    float n = numWord / 1000;
                    tvWordsNum.setText("字数：" + String.format("%.1f", n) + "k");
                } else {
                    tvWordsNum.setText("字数：" + (int) numWord);
                }
            }

            // Fills whichever tab was open when the reply arrived; tabs opened later are filled by
            // changeFragment's delayed call.
            setFragmentData(); // 设置fragment的数据
            tvClass.setText("类别：" + sdb.getCategory()); // 故事的分类
        }
    }

    /**
     * Maps curTag to one section of sdb: "1" gives intro, "2" scenes, "3" roles and "4" rule. Tabs
     * 1 and 4 share Select1Fragment, which takes a single value. Tabs 2 and 3 share
     * Select2Fragment, which also receives the tag. The fragment is found by tag, so it must
     * already be added and committed by changeFragment. Nothing happens while sdb is null or
     * curTag is empty.
     */
    private void setFragmentData() {

        if (sdb != null && !TextUtils.isEmpty(curTag)) {

            switch (curTag) {
                case "1":
                    Select1Fragment select1Fragment = (Select1Fragment) getSupportFragmentManager()
                            .findFragmentByTag(curTag);
                    select1Fragment.setData(sdb.getIntro());
                    break;
                case "2":
                    Select2Fragment select2Fragment = (Select2Fragment) getSupportFragmentManager()
                            .findFragmentByTag(curTag);
                    select2Fragment.setData(curTag,sdb.getScenes());
                    break;
                case "3":
                    Select2Fragment select3Fragment = (Select2Fragment) getSupportFragmentManager()
                            .findFragmentByTag(curTag);
                    select3Fragment.setData(curTag,sdb.getRoles());
                    break;
                case "4":
                    Select1Fragment select4Fragment = (Select1Fragment) getSupportFragmentManager()
                            .findFragmentByTag(curTag);
                    select4Fragment.setData(sdb.getRule());
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Shows the tab fragment for tag and creates it on first use, remembers it in curTag and
     * updates the tab highlight. It then schedules setFragmentData to fill the tab from sdb.
     */
    private void changeFragment(String tag, Class<? extends Fragment> clzz) {

        // Tapping the tab already shown does nothing, not even a data refresh.
        if (curTag == null || !curTag.equals(tag)) { // 当tag号相同的时候，不进行处理
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // The first visit to a tab builds it through clzz's no-argument constructor. Later
            // visits reuse the hidden instance, so each tab keeps one fragment for the activity's
            // life.
            if (f == null) {

                try {
                    // On the very first call curTag is null, so there is nothing to hide.
                    if (!TextUtils.isEmpty(curTag)) { // 如果当前是第一个fragment的时候,不需要将上一个隐藏
                        Fragment curF = fm.findFragmentByTag(curTag);
                        if (curF != null) {
                            ft.hide(curF);
                        }
                    }
                    // If instantiation throws, the exception is only printed, curTag keeps its old
                    // value and the commit below goes ahead without the new fragment.
                    f = clzz.newInstance();
                    ft.add(R.id.frame_content, f, tag);
                    curTag = tag;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } else {

                // 如果f不等于null,说明fm中已经存在这个fragment，那么直接隐藏最后一个显示的fragment,显示这个
                Fragment curF = fm.findFragmentByTag(curTag);
                // If the current fragment cannot be found, nothing is hidden or shown and curTag
                // stays unchanged, so the selection does not move.
                if (curF != null) {
                    ft.hide(curF);
                    ft.show(f);
                    curTag = tag;
                }
            }
            // commit only schedules the transaction, so the new fragment cannot be found by tag at
            // once. That is why the data fill below is delayed by 300 ms.
            ft.commit();
            // Uses curTag rather than tag, so the highlight follows the tab that is actually
            // shown.
            setTextSelector(curTag); // 设置未选中或者是选中的状态
            new Handler().postDelayed(new Runnable() { // 延时设置fragment的数据
                @Override
                public void run() {
                    setFragmentData();
                }
            }, 300);
        }

    }

    /**
     * 设置字体的选中和未选中的状态
     */
    private void setTextSelector(String tag) {

        // Exactly one of the four tabs ends up selected. A tag outside "1" to "4" leaves all four
        // as they were.
        if (tag.equals("1")) {
            tvSelect1.setSelected(true);
            tvSelect2.setSelected(false);
            tvSelect3.setSelected(false);
            tvSelect4.setSelected(false);
        } else if (tag.equals("2")) {
            tvSelect2.setSelected(true);
            tvSelect1.setSelected(false);
            tvSelect3.setSelected(false);
            tvSelect4.setSelected(false);
        } else if (tag.equals("3")) {
            tvSelect3.setSelected(true);
            tvSelect1.setSelected(false);
            tvSelect2.setSelected(false);
            tvSelect4.setSelected(false);
        } else if (tag.equals("4")) {
            tvSelect4.setSelected(true);
            tvSelect1.setSelected(false);
            tvSelect2.setSelected(false);
            tvSelect3.setSelected(false);
        }

    }

    @Override
    public void onClick(View view) {

        // Every click, the back button included, is ignored until the story details have loaded
        // into sdb.
        if (sdb != null) {
            switch (view.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.img_collection: // 点赞
                case R.id.tv_cellection:
                    if (sdb != null) {
                        // Picks the opposite of the current state: "0" sends behavior 1, and any
                        // other value sends 0. The callback updates sdb, so the next click flips
                        // again.
                        if (sdb.getIspraisedbyuser().equals("0")) {
                            behavior = 1;
                        } else {
                            behavior = 0;
                        }
                        requestPraise();
                    }
                    break;
                case R.id.img_more:
                    // Flips the arrow state on each tap; the popup's dismiss listener clears it
                    // again.
                    if (imgMore.isSelected()) {
                        imgMore.setSelected(false);
                    } else {
                        imgMore.setSelected(true);
                    }
                    pop.show(imgMore, sdb);
                    break;
                case R.id.tv_select_1:
                    // Each tab view's tag is the fragment tag. Tabs 1 and 4 use Select1Fragment,
                    // while tabs 2 and 3 use Select2Fragment.
                    changeFragment((String) tvSelect1.getTag(), Select1Fragment.class);
                    break;
                case R.id.tv_select_2:
                    changeFragment((String) tvSelect2.getTag(), Select2Fragment.class);
                    break;
                case R.id.tv_select_3:
                    changeFragment((String) tvSelect3.getTag(), Select2Fragment.class);
                    break;
                case R.id.tv_select_4:
                    changeFragment((String) tvSelect4.getTag(), Select1Fragment.class);
                    break;
                case R.id.img_chat:
                    // The comment chat uses the first group whose isplay is "3". If that group is
                    // not cached locally, its details are requested and startFlg marks the launch
                    // as waiting for GROUP_INFO_UPDATED. Otherwise membership is checked at once.
                    List<StoryDetailsBean.GroupsEntity> groups = sdb.getGroups();
                    if(groups == null || groups.isEmpty()){
                        T.showShort(this,"暂时不能评论");
                        return;
                    }else{
                        for(StoryDetailsBean.GroupsEntity ge:groups){
                            if(ge.getIsplay().equals("3")){
                                startFlg = START_FLG_SET;
                                // The group id string must parse as an integer; gId is then
                                // matched against incoming group events.
                                gId = Integer.valueOf(ge.getGroupid());
                                GroupEntity groupEntity = IMGroupManager.instance().findGroup(gId);
                                if(groupEntity == null){
                                    IMGroupManager.instance().reqGroupDetailInfo(gId);
                                }else{
                                    checkExistAndStartChat(groupEntity);
                                }
                                // Stops at the first matching group, so the toast after the loop
                                // appears only when no group matched.
                                return;
                            }
                        }
                        T.showShort(this,"暂时不能评论");
                    }
                    break;
                case R.id.img_shenqin:
                    String groupId = "";
                    // Integer.valueOf returns an Integer that is unboxed for the == against the
                    // int login id, so the ids are compared by value; the creator gets a dialog
                    // instead of a request.
                    if (Integer.valueOf(adminId) == IMLoginManager.instance().getLoginId()) {
                        new GGDialog().showOneSelectDialog(this,"您已经是该剧成员");
                        return;
                    }
                    // The loop does not break, so when several groups have isplay "0" the last one
                    // is used.
                    for (int i = 0; i < sdb.getGroups().size(); i++) {
                        if (sdb.getGroups().get(i).getIsplay().equals("0")) {
                            groupId = sdb.getGroups().get(i).getGroupid();
                        }
                    }
                    if (TextUtils.isEmpty(groupId)) {
                        T.showShort(this, "申请失败");
                        return;
                    }
                    Set<Integer> memberIds = new HashSet<>();

                    // Sends the join request to the creator's id for this group through imService,
                    // which is set only after the IM service connects; memberIds goes out empty.
                    imService.getMessageManager().sendMsgGroupAddMemberReq(
                            Integer.valueOf(adminId),
                            Integer.valueOf(groupId),
                            memberIds
                    ); // 申请进群
                    T.showShort(this, "申请成功");
                    // The success toast and disabling happen right after sending, so the button
                    // stays unclickable for the rest of this screen.
                    imgShenqin.setClickable(false);
                    break;

                case R.id.img_read: // 跳转到剧本
                    // Both Read and Bquan are opened as activities that receive the same STORY_ID
                    // extra this screen got.
                    Intent i = new Intent(this, Read.class);
                    i.putExtra("STORY_ID", storyid);
                    startActivity(i);
                    break;
                case R.id.img_banquan: // 跳转到版权
                    Intent intent = new Intent(this, Bquan.class);
                    intent.putExtra("STORY_ID", storyid);
                    startActivity(intent);
                    break;

            }
        }
    }

    /**
     * Opens the comment chat if the current user is already in the group, otherwise asks to add
     * them. The pattern matches the login id only as a whole run of digits: the lookbehind and
     * lookahead reject neighbouring digits. With userList "12,345,7", id "34" does not match
     * because a 3 comes before it, while "345" does. (?s) lets the dots span line breaks.
     */
    private void checkExistAndStartChat(GroupEntity groupEntity) {
        String userList = groupEntity.getUserList();
        String userid = ""+IMLoginManager.instance().getLoginId();
        if(userList.matches("(?s).*(?<!\\d)" + userid + "(?!\\d).*")){
            startCommentGroupChat();
        }else{

            Set<Integer> set = new HashSet<Integer>();
            set.add(IMLoginManager.instance().getLoginId());
            // Requests adding only the current user; the outcome comes back as a GroupEvent in
            // onEventMainThread.
            IMGroupManager.instance().reqAddGroupMember(gId,set);

        }
    }

    private void startCommentGroupChat(){
        // The waiting flag is cleared first, so later GROUP_INFO_UPDATED events do not open a
        // second chat.
        startFlg = START_FLG_NO_SET;
        Intent intent = new Intent(StoryDetailsActivity.this,TopicMessageActivity.class);
        intent.putExtra("chat_session_key", "2_"+gId);
        intent.putExtra("url",sdb.getPortrait());
        intent.putExtra("title",sdb.getTitle());
        intent.putExtra("name",sdb.getCreatorname());
        // createtime is passed on as the raw string from the reply, not as formatted text.
        intent.putExtra("time",sdb.getCreatetime());
        startActivity(intent);
    }


    /**
     * EventBus calls methods with this name on the main thread, so the toasts and activity launch
     * below run there.
     */
    public void onEventMainThread(GroupEvent event) {

        switch (event.getEvent()) {
            // A failed or timed-out member change ends the pending launch and tells the user
            // commenting is unavailable.
            case CHANGE_GROUP_MEMBER_FAIL:
            case CHANGE_GROUP_MEMBER_TIMEOUT:
                startFlg = START_FLG_NO_SET;
                T.showShort(this, "暂时不能评论");
                break;
            case CHANGE_GROUP_MEMBER_SUCCESS:
                // Success is only logged. The chat opens only if a later GROUP_INFO_UPDATED for
                // gId arrives while startFlg is still set and finds the user in the list.
                Log.d("storyDeatilsActivity", "CHANGE_GROUP_MEMBER_SUCCESS is called");
                break;
            case GROUP_INFO_UPDATED:
                // Updates are ignored when no launch is pending or when they concern a group other
                // than gId.
                if(startFlg == START_FLG_SET){
                    GroupEntity groupEntity = event.getGroupEntity();
                    if (groupEntity.getPeerId() == gId) {
                        checkExistAndStartChat(groupEntity);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点赞或者是取消点赞
     */
    private void requestPraise() {
        // Posts the login id, storyid and behavior. The callback reads behavior again, so it
        // applies whatever value the field holds when the reply arrives.
        RequestParams param = new RequestParams();
        param.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
        param.addBodyParameter("storyid", storyid);
        param.addBodyParameter("behavior", "" + behavior);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/PraiseStory", param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(content);
                    String result = obj.getString("result");
                    // The new count comes from the displayed text, not from the server: "12"
                    // becomes "13" after a like and "11" after an unlike. sdb gets the same count
                    // and flag, so the next click chooses the opposite behavior.
                    if ("1".equals(result)) { // 操作成功
                        if (behavior == 1) {
                            // 点赞成功以后就设置点赞数量
                            String num = ""
                                    + (Integer.parseInt(tvCellection.getText().toString()) + 1);
                            tvCellection.setText(num);
                            imgCollection.setSelected(true);
                            sdb.setPraisenum(num);
                            sdb.setIspraisedbyuser("1");

                        } else {

                            String num = ""
                                    + (Integer.parseInt(tvCellection.getText().toString()) - 1);
                            tvCellection.setText(num);
                            imgCollection.setSelected(false);
                            sdb.setPraisenum(num);
                            sdb.setIspraisedbyuser("0");
                        }
                    } else {
                        // Any result other than "1" leaves the count, the icon and sdb unchanged
                        // and only shows which action failed.
                        if (behavior == 1) {
                            T.showShort(StoryDetailsActivity.this, "点赞失败");
                        } else {
                            T.showShort(StoryDetailsActivity.this, "取消失败");
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no "result" key, is only printed and
                    // the screen keeps its state.
                    e.printStackTrace();
                }
            }

            // A failed request leaves the view and sdb as they were, with no message to the user.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }


}
