/*
 * Shows a group's members in a list, in one of three modes chosen by the type passed to
 * setGroupId: type 1 lets the user pick members and kick them with the host activity's right-hand
 * button, type 2 picks a member (or everyone) to @-mention, and any other type opens a member's
 * profile from the avatar. setGroupId must run before onCreateView, since the view reads
 * mMemberList to build the letter side bar and the adapter. Row clicks and manager callbacks go
 * through mHandler, which updates the delete button, batches list refreshes, drops members it is
 * sent, and for a mention posts an AtEvents on EventBus and closes the activity. Selection state
 * lives in the GroupMemberManager singleton, not in this fragment.
 */
package com.im.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.GroupMemberManager;
import com.im.basemng.LoginManager;
import com.im.basemng.MemberAtManager;
import com.im.entity.GroupMember;
import com.im.layouts.ItemsFragment;
import com.im.utils.AtEvents;
import com.im.widget.SideBar;
import com.velrorix.R;
import com.velrorix.ui.activity.newchat.GroupMemberAct;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MemberAtFragment extends ItemsFragment<String> implements AdapterView.OnItemClickListener {

    private FriendAdapter mFriendAdapter = new FriendAdapter();
    private ArrayList<GroupMember> mMemberList = new ArrayList<>();
    private ArrayList<GroupMember> mSearchList;
    private GroupMemberManager mMemberManager = GroupMemberManager.getInstance();
    private String mGroupId;
    /**
     * Uid of the group's creator, taken from the manager; it marks the creator row and keeps that
     * row from being selected in type 1.
     */
    private String mCreatId;
    private boolean mIsMember;
    /**
     * List mode: 1 is select-and-delete, 2 is @-mention, and any other value is profile browsing.
     */
    private int mType;
    private TextView mRightBtn;
    private String mUid;
    private SideBar mSideBar;
    private ListView mListView;

    /**
     * 设置群ID及列表类型，并载入对应的成员列表
     *
     * @param id 群ID
     */
    public void setGroupId(String id, boolean isMember, int type) {
        // Members are appended to whatever mMemberList already holds, so each call adds to the
        // list rather than replacing it.
        mGroupId = id;
        mCreatId = mMemberManager.getCreatId();
        mIsMember = isMember;
        mType = type;
        mUid = LoginManager.getInstance().getLoginUid(getActivity());
        // Mention mode lists every member from getAllList except the logged-in user.
        if (type == 2) {
            mMemberList.addAll(mMemberManager.getAllList());
            Iterator<GroupMember> iterator = mMemberList.iterator();
            // The loop breaks right after the removal, so the iterator is never advanced past a
            // structural change, which would throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                GroupMember member = iterator.next();
                if (TextUtils.equals(member.getUid(), mUid)) {
                    mMemberList.remove(member);
                    break;
                }
            }
        } else {
            if (isMember) {
                mMemberList.addAll(mMemberManager.getMemberList());
            } else {
                mMemberList.addAll(mMemberManager.getPartList());
            }
        }
        // Sorting runs before the "@all" entry is inserted, so that entry stays at position 0
        // whatever GroupMember's ordering is.
        Collections.sort(mMemberList);
        // The mention list offers @all only when the current user is the creator.
        if (type == 2 && TextUtils.equals(mCreatId, mUid)) {
            GroupMember member = new GroupMember();
            member.setUid("@all");
            mMemberList.add(0, member);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_favor_or_collect, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listview_favor_collect_activity);
        mListView.setAdapter(mFriendAdapter);
        mListView.setOnItemClickListener(this);
        mSideBar = (SideBar) rootView.findViewById(R.id.sb_charactor_list);
        // The side bar is set up only for more than 10 rows; with 10 or fewer it keeps the
        // visibility given by the layout.
        if (mMemberList.size() > 10) {
            ArrayList<Character> listIndex = new ArrayList<>();
            for (int i = 0; i < mMemberList.size(); i++) {
                char key = mMemberList.get(i).getIndex();
                // All index characters below 'A' share one '#' entry, and entries appear in the
                // order they first occur in the sorted list, e.g. indexes 3, A, B give [#, A, B].
                if (key < 'A') {
                    if (!listIndex.contains('#'))
                        listIndex.add('#');
                    continue;
                }
                if (!listIndex.contains(key)) {
                    listIndex.add(key);
                }
            }

            mSideBar.setVisibility(View.VISIBLE);
            mSideBar.setIndexText(listIndex);
            mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    // 该字母首次出现的位置
                    int position = mFriendAdapter.getChar(s);
                    // getChar returns -1 when no row has that letter, and then the list does not
                    // move.
                    if (position >= 0) {
                        mListView.setSelection(position);
                    }
                }

            });
        }

        // Only the select-and-delete mode takes over the host's right-hand button.
        if (mType == 1) {
            initDeleteStatus();
        }
        return rootView;
    }

    private void initDeleteStatus() {
        // The cast requires the host activity to be GroupMemberAct.
        mRightBtn = ((GroupMemberAct) getActivity()).getRightText();
        mRightBtn.setText("删除");
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kickMember is given mHandler, the handler whose message cases below update this
                // fragment.
                mMemberManager.kickMember(mHandler);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The manager's isSelected(null) result decides whether the delete button is
                    // enabled; every selection tap in type 1 sends this message.
                    if (mMemberManager.isSelected(null)) {
                        mRightBtn.setSelected(true);
                        mRightBtn.setClickable(true);
                    } else {
                        mRightBtn.setSelected(false);
                        mRightBtn.setClickable(false);
                    }
                    // Refreshes are coalesced: while a message 1 is pending no other is queued, so
                    // a burst of taps within 100 ms redraws the list once.
                    if (!hasMessages(1)) {
                        sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                case 1:
                    mFriendAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // msg.obj is the text that follows the @, either a nickname or 全体成员, and the
                    // event is posted before the activity closes.
                    EventBus.getDefault().post(new AtEvents(msg.obj.toString()));
                    getActivity().finish();
                    break;
                case 10:
                    // Drops the GroupMember carried by the message, then schedules the same
                    // coalesced refresh with a 200 ms delay.
                    if (msg.obj != null && msg.obj instanceof GroupMember) {
                        mMemberList.remove(msg.obj);
                    }

                    if (!hasMessages(1)) {
                        sendEmptyMessageDelayed(1, 200);
                    }
                    break;
            }
        }
    };

    class FriendAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mMemberList != null ? mMemberList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // getView reads rows straight from mMemberList, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are recycled through ViewHolder tags; the checkbox visibility depends only on
            // mType, so it is set once when the row is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_1, null);
                holder.friendName = (TextView) view.findViewById(R.id.friendName);
                holder.friendAvatar = (RoundImage) view.findViewById(R.id.friendAvatar);
                holder.select = (CheckBox) view.findViewById(R.id.checkBox);
                holder.creator = view.findViewById(R.id.iv_creator);
                holder.index = (TextView) view.findViewById(R.id.tv_item_index);
                holder.select.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.textView).setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final GroupMember member = mMemberList.get(i);
            // The "@all" pseudo-member gets a fixed label and icon with no header or creator
            // badge, and its avatar listener is cleared so a recycled row keeps no profile click.
            if (member.getUid().equals("@all")) {
                holder.index.setVisibility(View.GONE);
                holder.friendName.setText("全体成员");
                holder.friendAvatar.setImageResource(R.drawable.ic_at_all);
                holder.friendAvatar.setOnClickListener(null);
                holder.creator.setVisibility(View.INVISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The per-day @ limit for this group is checked first; message 2 is only
                        // queued here, so setAtAll runs before the handler posts the event and
                        // finishes the activity.
                        if (MemberAtManager.getInstance().reachAtLimit(getActivity(), mGroupId)) {
                            Toast.makeText(getActivity(), "超过今日@次数", Toast.LENGTH_SHORT).show();
                        } else {
                            mHandler.obtainMessage(2, "全体成员").sendToTarget();
                            mMemberManager.setAtAll();
                        }
                    }
                });
            } else {
                holder.friendName.setText(member.getNick());
                if (TextUtils.isEmpty(member.getAvatar())) {
                    holder.friendAvatar.setImageResource(R.drawable.default_user_avatar_btn);
                } else {
                    ImageLoaderUtil.getImageLoaderInstance().displayImage(member.getAvatar(), holder.friendAvatar);
                }
                holder.creator.setVisibility(TextUtils.equals(mCreatId, member.getUid()) ? View.VISIBLE : View.INVISIBLE);
                if (mType == 1) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The creator row ignores taps. Message 0 is queued before the toggle
                            // but is handled later on the same thread, so the button state it
                            // reads already reflects this tap.
                            if (!TextUtils.equals(mCreatId, member.getUid())) {
                                mHandler.sendEmptyMessage(0);
                                if (mMemberManager.isSelected(member)) {
                                    mMemberManager.removeSelect(member);
                                } else {
                                    mMemberManager.addSelect(member);
                                }
                            }
                        }
                    });
                    holder.select.setChecked(mMemberManager.isSelected(member));
                    // The checkbox only mirrors the manager's selection, while the row listener
                    // does the toggling.
                    holder.select.setClickable(false);
                } else if (mType == 2) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mentions this member by nickname and records the selection in the
                            // manager only once, even if the row is tapped again.
                            mHandler.obtainMessage(2, member.getNick()).sendToTarget();
                            if (!mMemberManager.isSelected(member)) {
                                mMemberManager.addSelect(member);
                            }
                        }
                    });
                } else {
                    holder.friendAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Members open the group card with the manager's drama id, and
                            // everyone else opens the plain user profile.
                            if (mIsMember) {
                                IMUIHelper.openHisGroupCardForResult(getActivity(), member.getUid(),
                                        mMemberManager.getDramaId(), mCreatId, member.getAvatar());
                            } else {
                                IMUIHelper.openUserInfo(getActivity(), member.getUid());
                            }
                        }
                    });
                }
                // A letter header appears on the first row of each index group: row 0 always shows
                // its raw index, and a later row shows one only when the previous row's isIndex
                // rejects its index, e.g. after an A row the first B row shows B; indexes below
                // 'A' display as '#'.
                if (i == 0) {
                    holder.index.setVisibility(View.VISIBLE);
                    holder.index.setText(member.getIndex() + "");
                } else if (i > 0) {
                    GroupMember lastMem = mMemberList.get(i - 1);
                    if (lastMem.isIndex(member.getIndex() + "")) {
                        holder.index.setVisibility(View.GONE);
                    } else {
                        holder.index.setVisibility(View.VISIBLE);
                        if (member.getIndex() >= 'A') {
                            holder.index.setText(member.getIndex() + "");
                        } else {
                            holder.index.setText("#");
                        }
                    }
                } else {
                    holder.index.setVisibility(View.GONE);
                }
            }

            return view;
        }

        class ViewHolder {
            CheckBox select;
            RoundImage friendAvatar;
            TextView friendName;
            TextView index;
            View creator;
        }

        /**
         * 根据首字母获取到这个字母索引集合list中的位置
         *
         * @param s 首字母（A-Z）
         * @return >=0 就是找到了，否则没找到
         */
        public int getChar(String s) {
            // Scans in sorted order and returns the first match: '#' matches the first index below
            // 'A', and any other letter goes through isIndex; -1 means no row matched, including
            // on an empty list.
            if (!mMemberList.isEmpty()) {
                for (int index = 0; index < mMemberList.size(); index++) {
                    if (s.equals("#") && mMemberList.get(index).getIndex() < 'A') {
                        return index;
                    }
                    if (mMemberList.get(index).isIndex(s)) {
                        return index;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Left empty because each row view sets its own click listener in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
