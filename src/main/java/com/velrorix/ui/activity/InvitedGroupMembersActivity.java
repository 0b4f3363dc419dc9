/*
 * Lets the user pick people to add to a group from one of two sources, toggled by two tabs: their
 * friend list, or the member list of a story group. isFriend chooses the source. initData loads
 * friends into GroupMemberInviteAdapter or story-group members into InviteMembersAdapter, each
 * fetched by an HTTP POST whose callback installs the adapter on the one shared ListView. The add
 * button reads the checked ids from whichever adapter matches isFriend and sends them through the
 * bound IM service. Friends go out as a group add-member message, and story-group members go out
 * as a group manager request.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.JsonBean.FriendGroups;
import com.velrorix.JsonBean.FriendsJsonBean;
import com.velrorix.JsonBean.GroupData;
import com.velrorix.JsonBean.GroupDataJsonBean;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.GroupMemberInviteAdapter;
import com.velrorix.ui.adapter.InviteMembersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 群成员邀请界面
 */
public class InvitedGroupMembersActivity extends Activity {

    private View curView;

    @ViewInject(R.id.memberslist)
    private  ListView memberslist;
    @ViewInject(R.id.topRightAdd)
    private TextView topRightAdd;
    @ViewInject(R.id.tv_invited_Members)
    private TextView tv_invited_Members;
    @ViewInject(R.id.tv_invited_friends)
    private TextView tv_invited_friends;
    /**
     * Each source keeps its own adapter field. Switching tabs replaces only the adapter for that
     * source, so the other adapter keeps its last state until it is fetched again.
     */
    private List<FriendGroups> friendGroups = null;
    private List<Members> list=new ArrayList<>();
    private GroupMemberInviteAdapter adapter;
    private InviteMembersAdapter adapter1;
    private IMService imService;
    private String groupid,storyid,shenheId;
    /**
     * The flag starts false, so the first load after opening shows the story-group members.
     */
    private Boolean isFriend=false;

    /**
     * The add button sends through the service stored here, so this callback must have run before
     * the user taps add.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imServiceConnector.connect(this);
        setContentView(R.layout.activity_invite_shenhe_members);
        // Injection runs after setContentView because it looks up the annotated views in the
        // content that was just set. initRes and the tab listeners below rely on those fields.
        ViewUtils.inject(this);
        initRes();
        tv_invited_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before initData so that both the fetch and, later, the add
                // button use the friend source.
                isFriend=true;
                initData();
            }
        });
        tv_invited_Members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFriend=false;
                 initData();
            }
        });
    }

    private void initRes(){
        topRightAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断选择成员好友还是集团成员
                if (isFriend){
                    if(adapter == null || adapter.getCheckListSet().size()<=0){
                        Toast.makeText(getApplicationContext(), "请选择添加成员", Toast.LENGTH_SHORT).show();
                    }else {
                        Set<Integer> checkSet = adapter.getCheckListSet();
                        // Friends go out as a message-manager request with a leading 0. groupid
                        // must parse as an integer, e.g. "12" becomes 12.
                        imService.getMessageManager().sendMsgGroupAddMemberReq(0,Integer.valueOf(groupid),checkSet);
                        finish();
                    }
                }else {
                    if(adapter1 == null || adapter1.getCheckListSet().size()<=0){
                        Toast.makeText(getApplicationContext(), "请选择添加成员", Toast.LENGTH_SHORT).show();
                    }else {
                        Set<Integer> checkSet = adapter1.getCheckListSet();
                        // Story-group members go through the group manager instead. Only this path
                        // shows a confirmation toast before closing.
                        imService.getGroupManager().reqAddGroupMember(Integer.valueOf(groupid),checkSet);
                        Toast.makeText(getApplicationContext(), R.string.drag_into_group, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }

        });




    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three extras are reread on each resume, and the current source is fetched again,
        // since isFriend keeps its value across pauses.
        groupid = getIntent().getStringExtra("groupid");
        storyid = getIntent().getStringExtra("storyid");
        shenheId = getIntent().getStringExtra("shenheId");
        initData();
    }
     //判断是好友还是群成员
    private void initData(){
        if (isFriend){
            GetFriendList();
        }else {
            GetStoryGroupInfo();
        }
    }
    /*
     * 获取审核团队页面信息
     * */
    private void GetStoryGroupInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
        // The story group's id comes from the "shenheId" extra and is sent as "groupid". The
        // "groupid" extra itself is used only when adding.
        params.addBodyParameter("storyid", storyid);
        params.addBodyParameter("groupid", shenheId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetStoryGroupInfo", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        GroupDataJsonBean jsonBean = new Gson().fromJson(responseInfo.result, GroupDataJsonBean.class);
                        // Only a result of "1" replaces the member list and its adapter.
                        // Otherwise, or on failure, the list keeps what it already showed.
                        if (jsonBean.getResult().equals("1")) {
                            GroupData data = jsonBean.getGroupData();
                            list = data.getMembers();
                            adapter1 = new InviteMembersAdapter(InvitedGroupMembersActivity.this, list);
                            memberslist.setAdapter(adapter1);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }




     /*
     * 好友列表
     * */
    private void GetFriendList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetFriendList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        FriendsJsonBean friendsBean =new Gson().fromJson(responseInfo.result,FriendsJsonBean.class);
                        // The same rule applies to friends: a result of "1" installs a fresh
                        // adapter, which drops any checks made on the previous one.
                        if(friendsBean.getResult().equals("1")){
                            friendGroups = friendsBean.getGroups();
                            adapter = new GroupMemberInviteAdapter(InvitedGroupMembersActivity.this,friendGroups);
                            memberslist.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }




}
