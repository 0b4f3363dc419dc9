/*
 * Shows the user's friends for a story as a checkable list and sends invitations for the chosen
 * ones into a group. onCreate reads the group and story ids from the intent and starts the
 * friend-list request. Its response becomes a sorted list of Friends that mHandler turns into the
 * adapter and the letter sidebar. The confirm button sends the adapter's checked ids to the invite
 * request, and that outcome also comes back through mHandler, which either closes the screen or
 * re-enables the button.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.widget.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Friends;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.adapter.GroupMemberInviteAdapter;
import com.velrorix.utils.Logger;
import com.velrorix.utils.UMUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedGroupMembersActivity extends TTBaseNewActivity {
    private Logger logger = Logger.getLogger(InvitedGroupMembersActivity.class);
    @InjectView(R.id.memberslist)
    ListView memberslist;
    @InjectView(R.id.topRightAdd)
    ImageView topRightAdd;
    @InjectView(R.id.tv_select_all)
    TextView tv_all;
    @InjectView(R.id.black)
    View tv_back;
    @InjectView(R.id.sb_charactor_list)
    SideBar mSbIndex;
    /**
     * Both come from the launching intent: storyId chooses whose friends are listed and groupid is
     * where invitations go. An empty groupid blocks the invite with a toast.
     */
    private String groupid;
    private String storyId;

    /**
     * Stays null until message 10 builds it, so the confirm and select-all buttons do nothing
     * before the list has loaded.
     */
    private GroupMemberInviteAdapter adapter;

    @Override
    public void onDestroy() {
        // After this the injected views are null, which is why message 10 and message 2 check
        // their view before using it.
        ButterKnife.reset(this);

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity reports that a restart is needed, nothing is inflated or
        // requested. Injection has to come before initRes because the listeners go on the injected
        // views, and storyId has to be read before initData sends it.
        if (!super.isNeedRestart()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_invite_shenhe_members);
            ButterKnife.inject(this);
            initRes();
            groupid = getIntent().getStringExtra("groupid");
            storyId = getIntent().getStringExtra("storyid");
            initData();
        }
    }

    private void initRes() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Warns instead of sending when groupid is missing or nothing is checked, so inviteFriends
        // only receives a non-empty set.
        topRightAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) {
                    return;
                }
                if (TextUtils.isEmpty(groupid)) {
                    Toast.makeText(
                        getApplicationContext(), "获取群信息失败", Toast.LENGTH_SHORT)
                        .show();
                } else {
                    if (adapter.getCheckListSet().size() <= 0) {
                        Toast.makeText(
                            getApplicationContext(), "请选择添加成员", Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        UMUtils.markClickEvent(InvitedGroupMembersActivity.this, "7_intite_2");
                        inviteFriends(adapter.getCheckListSet());
                    }
                }
            }
        });

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Toggles between all and none; the label itself is changed by message 0, not
                    // here.
                    adapter.setAllSelect(!adapter.isAllSelected());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        GetFriendList();
    }

    private void SetSpeak(String ids, String speak) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(InvitedGroupMembersActivity.this));
        params.addParams("storyId", storyId);
        params.addParams("ids", ids);
        params.addParams("speak", speak);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.app.example:10001/SetSpeak", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        com.velrorix.utils.T.show(getApplicationContext(), "操作成功！", Toast.LENGTH_SHORT);
                    } else {
                        com.velrorix.utils.T.show(getApplicationContext(), "添加成功，当用户可能暂无发言权！", Toast.LENGTH_SHORT);
                    }
                    finish();
                } catch (JSONException e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                finish();
            }
        });
    }

    /**
     * This same list object is passed to the adapter in message 10, and it is cleared and refilled
     * in place on each response.
     */
    private List<Friends> mOwnFriends = new ArrayList<>();

    private void GetFriendList() {
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/user/friend/listByDrama?dramaId=%s", storyId), new ClientManager.ClientResponse<FriendsCheckResponse>() {
            @Override
            public Type getType() {
                return FriendsCheckResponse.class;
            }

            @Override
            public void onSucess(FriendsCheckResponse t) {
                // A null body, a failed result or a missing list leaves the screen empty, and the
                // failure callbacks below do nothing either.
                if (t == null || !t.isResultOk() || t.list == null) {

                } else {
                    mOwnFriends.clear();
                    for (FriendNew f : t.list) {
                        Friends friend = new Friends();
                        // The remark name wins when it is non-empty; an empty markname falls back
                        // to realname.
                        if (TextUtils.isEmpty(f.markname)) {
                            friend.setName(f.realname);
                        } else {
                            friend.setName(f.markname);
                        }
                        friend.setGender(f.gender);
                        friend.setId(f.userid);
                        friend.setPortrait(f.portrait);
                        friend.setNickChar();
                        mOwnFriends.add(friend);
                    }

                    // Sorting uses the natural ordering of Friends, and the sidebar collects its
                    // letters in this order.
                    Collections.sort(mOwnFriends);

                    mHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Joins the ids with commas and drops the trailing one. For example, {12, 7} becomes "12,7,"
     * and then "12,7", with the order following the set's iteration. The button stays unclickable
     * until a reply arrives: every failure path sends 2, which re-enables it, and success sends 1,
     * which finishes the activity.
     */
    private void inviteFriends(Set<Integer> checkListSet) {
        if (checkListSet != null) {
            topRightAdd.setClickable(false);
            String list = "";
            for (Integer i : checkListSet) {
                list += i + ",";
            }

            ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/drama/inviteJoinDrama?groupId=%s&uids=%s", groupid, list.substring(0, list.length() - 1)), new ClientManager.ClientResponse<EnResultBase>() {
                @Override
                public Type getType() {
                    return EnResultBase.class;
                }

                @Override
                public void onSucess(EnResultBase t) {
                    // A null or not-OK reply is handled the same way as a network failure or an
                    // error code.
                    if (t == null || !t.isResultOk()) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailed(Request request, IOException e) {
                    mHandler.sendEmptyMessage(2);
                }

                @Override
                public void onError(int code, String message) {
                    mHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * Runs on the UI thread, which created it. Message 10 shows the loaded list, 0 refreshes the
     * select-all label and the confirm icon, 1 reports a sent invitation and finishes, and 2
     * reports a failure. This class never posts 0 itself; the handler is passed into the adapter.
     */
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (memberslist != null) {
                        adapter = new GroupMemberInviteAdapter(InvitedGroupMembersActivity.this, mOwnFriends, groupid, mHandler);
                        memberslist.setAdapter(adapter);
                        memberslist
                                .setOnScrollListener(new PauseOnScrollListener(
                                        ImageLoader.getInstance(), true, true));
                        // The sidebar is filled only when there are more than ten friends;
                        // otherwise its visibility stays as the layout sets it. Any index below
                        // 'A' is grouped under '#', and each letter is added once in the order it
                        // first appears. For example, indexes A, A, B, 3 give [A, B, #].
                        if (mOwnFriends.size() > 10) {
                            // 传入 字母列表到sidebar用来绘制
                            ArrayList<Character> indexTag = new ArrayList<>();
                            for (int i = 0; i < mOwnFriends.size(); i++) {
                                char tag = mOwnFriends.get(i).getIndex();
                                if (tag < 'A') {
                                    if (!indexTag.contains('#')) {
                                        indexTag.add('#');
                                    }
                                } else if (!indexTag.contains(tag)) {
                                    indexTag.add(tag);
                                }
                            }
                            mSbIndex.setVisibility(View.VISIBLE);
                            mSbIndex.setIndexText(indexTag);
                            // 侧边栏触摸监听
                            mSbIndex.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                                @Override
                                public void onTouchingLetterChanged(String s) {
                                    // A negative position means no row matches the letter, so the
                                    // list does not move.
                                    int position = adapter.getChar(s);
                                    if (position >= 0) {
                                        memberslist.setSelection(position);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 0:
                    // The label names the action a tap would take, which is "none" once everything
                    // is checked.
                    if (adapter.isAllSelected()) {
                        tv_all.setText("全不选");
                    } else {
                        tv_all.setText("全选");
                    }
                    // The confirm icon switches to its active drawable once at least one friend is
                    // checked.
                    topRightAdd.setImageResource(adapter.getCheckListSet().size() > 0 ? R.drawable.ic_sure_s : R.drawable.ic_sure_n);
                    break;
                case 1:
                    Toast.makeText(
                            getApplicationContext(), "邀请发送成功", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                    break;
                case 2:
                    if (topRightAdd != null) {
                        topRightAdd.setClickable(true);
                    }
                    Toast.makeText(
                            getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The friend-list response: the base result flags plus the entries. A null list is treated as
     * an empty response in onSucess.
     */
    private class FriendsCheckResponse extends EnResultBase {
        private List<FriendNew> list;
    }

    private class FriendNew {
        String userid;
        String realname;
        String markname;
        String portrait;
        String gender;
    }
}
