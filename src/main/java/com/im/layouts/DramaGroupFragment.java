/*
 * Builds a group details screen: a member grid with invite and kick tiles, a read-only grid of
 * followers, their head counts, two announcement entries and a message mute setting. setData
 * copies the creator, drama id and both lists from GroupMemberManager and must run before
 * onCreateView, because the adapters capture the creator id when they are created there. Taps on
 * the member grid's action tiles come back through mHandler and open the member management or
 * invite screens. A GROUP_KICK event from EventBus only sets a flag; onResume then reloads the
 * member list from the manager and refreshes the grid.
 */
package com.im.layouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.basemng.ConversationManager;
import com.im.basemng.GroupMemberManager;
import com.im.basemng.LoginManager;
import com.im.entity.GroupMember;
import com.im.utils.FriendGroupEvent;
import com.velrorix.R;
import com.velrorix.ui.widget.GroupManagerGridView;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DramaGroupFragment extends ItemsFragment<String> implements AdapterView
        .OnItemClickListener, View.OnClickListener {

    private GroupManagerGridView mMemberGrid, mPartGrid;
    private TextView mMemberNum, mPartNum, mNotice;
    private String mGroupId, mChatId, mDramaId, mCreatId, mUid;
    private ArrayList<GroupMember> mMemberList = new ArrayList<>();
    private ArrayList<GroupMember> mPartList = new ArrayList<>();
    private DramaGroupAdapter mMemberAdapter, mPartAdapter;
    /**
     * Index 0 means notify and receive, index 1 means receive silently; the dialog's chosen index
     * becomes a mute flag by comparing it with 1, and setNoticeMsg maps the stored flag back to
     * the same indices.
     */
    private String[] mMsgNotice = {"提醒并接收消息", "不提醒但接收消息"};

    private GroupMemberManager mMemberManager = GroupMemberManager.getInstance();
    private ConversationManager mConversationManager = ConversationManager.getInstance();

    public DramaGroupFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Builds its own layout instead of the list layout of ItemsFragment, since the base
        // onCreateView is not called.
        View rootView = inflater.inflate(R.layout.activity_drama_group, container, false);
        mMemberGrid = (GroupManagerGridView) rootView.findViewById(R.id.gv_drama_member);
        mPartGrid = (GroupManagerGridView) rootView.findViewById(R.id.gv_part_member);
        mMemberNum = (TextView) rootView.findViewById(R.id.tv_group_num);
        mPartNum = (TextView) rootView.findViewById(R.id.tv_part_num);
        mNotice = (TextView) rootView.findViewById(R.id.tv_group_notice);

        rootView.findViewById(R.id.ll_announcement_chat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_announcement_play).setOnClickListener(this);
        rootView.findViewById(R.id.ll_group_member).setOnClickListener(this);
        rootView.findViewById(R.id.ll_part_member).setOnClickListener(this);
        rootView.findViewById(R.id.ll_group_notice).setOnClickListener(this);

        // Only the member grid gets invite and kick tiles; both adapters share mHandler, but the
        // followers adapter, built with showInvite false, has no action tiles to send messages.
        mMemberAdapter = new DramaGroupAdapter(getActivity(), mMemberList, mCreatId, true,
                mHandler);
        mPartAdapter = new DramaGroupAdapter(getActivity(), mPartList, mCreatId, false, mHandler);

        mMemberGrid.setAdapter(mMemberAdapter);
        mPartGrid.setAdapter(mPartAdapter);

        mMemberNum.setText(mMemberList.size() + "人");
        mPartNum.setText(mPartList.size() + "人");

        mUid = LoginManager.getInstance().getLoginUid(getActivity());
        setNoticeMsg();
        // onCreateView can run more than once per instance while onDestroy runs once, so
        // registration is guarded to avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Appends to the existing lists rather than replacing them, so a second call duplicates
     * entries.
     */
    public void setData(String groupId, String chatId) {
        mDramaId = mMemberManager.getDramaId();
        mCreatId = mMemberManager.getCreatId();
        mGroupId = groupId;
        mChatId = chatId;
        mMemberList.addAll(mMemberManager.getMemberList());
        mPartList.addAll(mMemberManager.getPartList());
    }

    private void setNoticeMsg() {
        // Reads the stored mute state for mGroupId, which setData sets; that is another reason
        // setData has to come first.
        if (mConversationManager.getMuteSet(getActivity(), mGroupId)) {
            mNotice.setText(mMsgNotice[1]);
        } else {
            mNotice.setText(mMsgNotice[0]);
        }
    }

    /**
     * Set by the EventBus callback and read in onResume; once set it stays true, so each later
     * resume reloads the list.
     */
    private boolean mMemberChange = false;

    @Override
    public void onResume() {
        super.onResume();
        if (mMemberChange) {
            // Cleared first because the list already holds the setData copy, and addAll alone
            // would duplicate members.
            mMemberList.clear();
            mMemberList.addAll(mMemberManager.getMemberList());
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_announcement_play:
                // The creator gets the editing screen and others a read-only one; the play
                // announcement uses the group id with flag false, the chat announcement the chat
                // id with flag true.
                if (TextUtils.equals(mCreatId, mUid)) {
                    IMUIHelper.openAddGroupAnnouncementActivity(getActivity(), mGroupId, false);
                } else {
                    IMUIHelper.openGroupAnnouncementActivity(getActivity(), mGroupId, false);
                }
                break;
            case R.id.ll_announcement_chat:
                if (TextUtils.equals(mCreatId, mUid)) {
                    IMUIHelper.openAddGroupAnnouncementActivity(getActivity(), mChatId, true);
                } else {
                    IMUIHelper.openGroupAnnouncementActivity(getActivity(), mChatId, true);
                }
                break;
            case R.id.ll_group_member:
                // Opens the full member list only when there is something to show; the final 0
                // here differs from the mode 1 that mHandler uses for member management.
                if (!mMemberList.isEmpty()) {
                    IMUIHelper.openGroupMember(getActivity(), "剧组成员", mCreatId, mGroupId, true, 0);
                }
                break;
            case R.id.ll_part_member:
                if (!mPartList.isEmpty()) {
                    IMUIHelper.openGroupMember(getActivity(), "关注人", mCreatId, mGroupId, false, 0);
                }
                break;

            case R.id.ll_group_notice:
                // The Holo light dialog theme is applied through a ContextThemeWrapper instead of
                // the activity's own theme.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new
                        ContextThemeWrapper(getActivity(), android.R.style
                        .Theme_Holo_Light_Dialog));
                builder.setTitle("群消息屏蔽设置")
                        .setItems(mMsgNotice, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                mConversationManager.setMuteConversations(getActivity(),
                                        mGroupId, which == 1);
                                // Refreshes the label from the state just written, keeping the
                                // text and the setting in step.
                                setNoticeMsg();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Receives tile taps from mMemberAdapter: 0 comes from the creator's kick tile and opens
     * member management in mode 1, and 1 comes from the add tile and opens the invite screen for
     * this group and drama.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    IMUIHelper.openGroupMember(getActivity(), "管理剧组成员", mCreatId,
                            mGroupId, true, 1);
                    break;
                case 1:
                    IMUIHelper.openInvitedGroupMembersActivity(getActivity(), mGroupId,
                            mDramaId, "");
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted FriendGroupEvent; the list is not
     * reloaded here but on the next onResume.
     */
    public void onEventMainThread(FriendGroupEvent event) {
        switch (event.event) {
            case GROUP_KICK:
                mMemberChange = true;
                break;
        }
    }
}
