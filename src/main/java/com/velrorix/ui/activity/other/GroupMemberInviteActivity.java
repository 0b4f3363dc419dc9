/*
 * Lets the user pick friends who are not yet in a group and sends them an invitation to that
 * group. onCreate reads the group id and current member ids from the Intent, then GetFriendList
 * asynchronously posts the logged-in uid to the friend-list service. The response is parsed into
 * friends, filtered against the members and sorted. The result is shown through a
 * GroupMemberInviteAdapter, with a letter SideBar only for lists longer than ten. Tapping the
 * right title button joins the adapter's checked ids into an invite request, and that request's
 * callbacks report back through mHandler, which shows a toast and may close the screen.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.widget.SideBar;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.FriendGroups;
import com.velrorix.JsonBean.Friends;
import com.velrorix.JsonBean.FriendsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.GroupMemberInviteAdapter;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 群成员邀请
 */
public class GroupMemberInviteActivity extends TTBaseActivity {

    /**
     * Index bar for quick scrolling; it stays at its layout visibility unless more than ten
     * invitable friends are loaded.
     */
    @InjectView(R.id.sb_charactor_list)
    SideBar mSbIndex;
    @InjectView(R.id.memberslist)
    ListView lvGroupMemberlist;
    /**
     * Friends eligible for invitation, meaning those not already in mGroupMembers; filled in only
     * by the friend-list response.
     */
    private List<Friends> mOwnFriends;
    private GroupMemberInviteAdapter adapter;
    private String groupid;
    /**
     * Ids of current group members from the Intent extra "members"; if it is null, no friend is
     * added and the list stays empty.
     */
    private List<String> mGroupMembers;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the injected view references so later callbacks see null; the null checks on
        // lvGroupMemberlist and mSbIndex depend on this.
        ButterKnife.reset(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View.inflate(this, R.layout.activity_group_member_invite, topContentView);

        // Views must be injected into topContentView after the layout is inflated into it and
        // before initRes or the network callback touch them.
        ButterKnife.inject(this, topContentView);
        initRes();
        // groupid and mGroupMembers are read before GetFriendList starts, because its response
        // filters by the members and passes the group id to the adapter.
        groupid = getIntent().getStringExtra("groupid");
        mGroupMembers = getIntent().getStringArrayListExtra("members");
        mOwnFriends = new ArrayList<Friends>();
        GetFriendList();
    }

    /**
     * Invite results arrive as messages: 0 means success, so it toasts and finishes; 1 means
     * failure and toasts the server's message or a generic retry text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "邀请已经发出,请主人稍等!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), msg.obj != null ? (String) msg.obj : "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initRes() {
        setTitle("邀请群成员");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("添加");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter exists only after the friend list has loaded, so clicks before that
                // do nothing.
                if (adapter != null && adapter.getCheckListSet() != null) {
                    if (adapter.getCheckListSet().size() <= 0) {
                        showToast("请选择添加成员");
                    } else {
                        Set<Integer> checkListSet = adapter.getCheckListSet();
                        // Builds a comma-separated id string, e.g. checked {12, 7} gives "12,7,"
                        // and the substring below trims it to "12,7".
                        String list = "";
                        for (Integer i : checkListSet) {
                            list += i + ",";
                        }

                        if (list.length() > 2) {
                            // The joined uids and the group id go into the query string of the
                            // invite GET request.
                            ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/family/invite?uids=%s&id=%s", list.substring(0, list.length() - 1), groupid), new ClientManager.ClientResponse<EnResultBase>() {
                                @Override
                                public Type getType() {
                                    return EnResultBase.class;
                                }

                                @Override
                                public void onSucess(EnResultBase result) {
                                    if (result != null && result.isResultOk()) {
                                        mHandler.sendEmptyMessage(0);
                                    } else {
                                        // A result that is not OK sends message 1 with its error
                                        // text, or with null when there is no result, so the
                                        // handler falls back to the generic text.
                                        mHandler.obtainMessage(1, result != null ? result.getErrMsg() : null).sendToTarget();
                                    }

                                }

                                @Override
                                public void onError(int code, String result) {
                                    // HTTP errors and IO failures both map to message 1 without a
                                    // text, so they show the generic retry toast.
                                    mHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onFailed(Request request, IOException e) {
                                    mHandler.sendEmptyMessage(1);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 得到朋友列表
     */
    private void GetFriendList() {
        OkHttpClientManager.RequestParams param = new OkHttpClientManager.RequestParams();
        param.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        // The response callback parses the body and builds the adapter; failures are handled by
        // the empty onError, so the list stays blank.
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetFriendList", param.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                FriendsJsonBean friendsBean = new Gson().fromJson(response, FriendsJsonBean.class);
                // Only a result of "1" is treated as success; any other value leaves the screen
                // without an adapter.
                if (friendsBean.getResult().equals("1")) {// 0为失败
                    // 成功
                    if (mGroupMembers != null && friendsBean.getGroups() != null) {
                        for (FriendGroups friends : friendsBean.getGroups()) {
                            List<Friends> fs = friends.getFriends();
                            for (Friends fg : fs) {
                                // Skips friends already in the group, so the same person cannot be
                                // invited twice from this list.
                                if (!mGroupMembers.contains(fg.getId())) {
                                    fg.setNickChar();
                                    mOwnFriends.add(fg);
                                }
                            }
                        }
                        // Sorting uses the Friends ordering, after setNickChar has set each
                        // entry's index letter, so the letter groups are contiguous for the side
                        // bar.
                        Collections.sort(mOwnFriends);
                    }
                    adapter = new GroupMemberInviteAdapter(GroupMemberInviteActivity.this, mOwnFriends, groupid, null);
                    if (lvGroupMemberlist != null)
                        lvGroupMemberlist.setAdapter(adapter);
                    if (mOwnFriends.size() > 10) {
                        ArrayList<Character> letterList = new ArrayList<Character>();
                        for (int i = 0; i < mOwnFriends.size(); i++) {
                            char index = mOwnFriends.get(i).getIndex();
                            // Index characters below 'A' are grouped under '#'; letters are kept
                            // in first-seen order, e.g. indices '1','A','A','C' give
                            // ['#','A','C'].
                            if (index < 'A') {
                                if (!letterList.contains('#'))
                                    letterList.add('#');
                            } else {
                                if (!letterList.contains(index))
                                    letterList.add(index);
                            }
                        }
                        if (mSbIndex != null) {
                            mSbIndex.setVisibility(View.VISIBLE);
                            mSbIndex.setIndexText(letterList);
                            mSbIndex.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    // adapter.getChar maps the touched letter to a list position;
                                    // a negative value means there is no entry for it, so the list
                                    // is left where it is.
                                    int select = adapter.getChar(s);
                                    if (select >= 0)
                                        lvGroupMemberlist.setSelection(select);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }
}
