/*
 * Shows the pending applications and invitations held by a NoticeManager as a list and lets the
 * user agree to, open or delete each one. newInstance must be used to build the fragment, because
 * it sets the manager and its apply list before onCreate wraps that same list in a
 * NoticeListAdapter. renderView picks each row's labels and its agree button state from the
 * entry's type and status string. A tap on an active agree button goes through mAgreeListener,
 * which finds the entry by the id stored in the button's tag and sends the matching NoticeManager
 * call. getUnreadCount and mReadItems together track which ids have already been counted.
 */
package com.im.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.basemng.NoticeManager;
import com.im.layouts.ItemsAdapter;
import com.im.layouts.ItemsFragment;
import com.im.utils.ActLauncher;
import com.velrorix.DB.entity.ApplyEntity;
import com.velrorix.R;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NoticeListFragment extends ItemsFragment<ApplyEntity> {
    /**
     * Builds the fragment with the list object returned by getApplyList, not a new one, so the
     * adapter made in onCreate and every lookup by position read the same entries the manager
     * holds.
     */
    public static NoticeListFragment newInstance(NoticeManager dataManager) {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.mDataManager = dataManager;
        fragment.mConList = dataManager.getApplyList();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other fields, this one is set in onCreate, before the adapter is attached.
        mEmptyText = R.drawable.ic_notice_none;
        setAdapter(new NoticeListAdapter(getActivity(), mConList));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of mConList are ignored instead of throwing.
        if (position < mConList.size()) {
            ApplyEntity noticeEntity = mConList.get(position);
            // Drama invitations open the story detail screen for their drama id, and every other
            // type opens the apply screen with the entry id as a string.
            if (noticeEntity.getType().equals("drama_invite")) {
                IMUIHelper.openStoryDetail(getActivity(), noticeEntity.getDramaId());
            } else {
                ActLauncher.openApplyActivityForResult(getActivity(), "" + noticeEntity.getId());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike onItemClick, this reads the entry without a range check.
        final ApplyEntity temp = mConList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        // The dialog title comes from the type: any type containing "drama" or "role" uses the
        // drama name, otherwise a type containing "friend" uses the family name, and the rest use
        // the user name. For example, "role_apply" shows the drama name and "family_apply" shows
        // the user name.
        if (!temp.getType().contains("drama") && !temp.getType().contains("role")) {
            if (temp.getType().contains("friend")) {
                builder.setTitle(temp.getFamilyName());
            } else {
                builder.setTitle(temp.getUserName());
            }
        } else {
            builder.setTitle(temp.getDramaName());
        }
        builder.setMessage("删除消息")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The negative button has no action of its own; the dialog just closes.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((NoticeManager) mDataManager).removeEntity(temp);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Returning true consumes the long press, so the list does not also deliver an item click
        // for it.
        return true;
    }

    @Override
    public int getUnreadCount() {
        // Counts the entries whose id is not yet in mReadItems and adds each one as it is counted.
        // A second call over the same entries therefore returns 0, and only ids added since the
        // last call count. With ids 5, 7 and 9 listed and 5 already recorded, the result is 2 and
        // the set then holds all three.
        int count = 0;
        if (mConList.size() > 0) {
            for (ApplyEntity e :
                    mConList) {
                if (!mReadItems.contains(e.getId())) {
                    count += 1;
                    mReadItems.add(e.getId());
                }
            }
        }
        return count;
    }

    /**
     * Shared by every row's agree button. The button's tag carries the entry id that
     * setBtnListener stored there.
     */
    private View.OnClickListener mAgreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag holds a boxed Long put there by setBtnListener, so this cast unboxes it.
                long id = (long) v.getTag();
                ApplyEntity temp = null;
                // The lookup runs over a snapshot copy of mConList and stops at the first entry
                // with a matching id. If no entry matches, nothing is sent.
                List<ApplyEntity> copyList = new ArrayList<>(mConList);
                for (ApplyEntity e : copyList) {
                    if (e.getId() == id) {
                        temp = e;
                        break;
                    }
                }
                if (temp != null) {
                    // Each type has its own NoticeManager call. Role applications send "1", and
                    // friend, master and family requests send "4". Family applications pass the
                    // whole entity, while family invitations pass the family id as well as the
                    // entry id.
                    if (temp.getType().equals("role_apply")) {
                        //同意新演员
                        ((NoticeManager) mDataManager).setRoleApply(temp.getId() + "", "1", null);
                    } else if (temp.getType().equals("friend")) {
                        ((NoticeManager) mDataManager).setFriendApply(temp.getId() + "", "4", null);
                    } else if (temp.getType().equals("master")) {
                        //设为师徒
                        ((NoticeManager) mDataManager).setMasterApply(temp.getId() + "", "4", null);
                    } else if (temp.getType().equals("family_apply")) {
                        ((NoticeManager) mDataManager).setFamilyApply(temp, "4", null);
                    } else if (temp.getType().equals("family_invite")) {
                        ((NoticeManager) mDataManager).setFamilyInvite(temp.getFamilyId(), temp.getId() + "", "4", null);
                    } else if (temp.getType().equals("drama_invite")) {
                        // Only an empty status or "2" counts as pending, which is the same test
                        // renderView uses to show the active button. The local status changes to
                        // "4" before refreshNoti runs, so any redraw it causes already shows the
                        // entry as agreed, and a second tap on the same entry does nothing.
                        if (TextUtils.isEmpty(temp.getStatus()) || temp.getStatus().equals("2")) {
                            IMUIHelper.openStoryDetail(getActivity(), temp.getDramaId());
                            temp.setStatus("4");
                            ((NoticeManager) mDataManager).refreshNoti();
                            ((NoticeManager) mDataManager).agreeDramaInviet(temp.getDramaId(), temp.getId());
                        }
                    }
                }
            }
        }
    };

    /**
     * Ids already counted by getUnreadCount. The set lasts as long as this fragment instance and
     * is never cleared here.
     */
    private HashSet<Long> mReadItems = new HashSet<>();

    /**
     * Binds apply entries to the layout_items_apply row layout and reads its data from the
     * enclosing fragment's mConList by position.
     */
    class NoticeListAdapter extends ItemsAdapter<ApplyEntity> {

        public NoticeListAdapter(Context context, List<ApplyEntity> list) {
            super(context, R.layout.layout_items_apply, list);
        }

        @Override
        protected ItemHolder makeView(View convertView) {
            ItemHolder holder;
            // A view with no tag is new, so its child views are looked up once and cached in a
            // holder stored as the tag. Recycled views then reuse that holder without calling
            // findViewById again.
            if (convertView.getTag() == null) {
                holder = new ItemHolder();
                holder.itemParent = convertView.findViewById(R.id.ll_item_sure);
                holder.itemIcon = convertView.findViewById(R.id.messageImg);
                holder.itemName = (TextView) convertView.findViewById(R.id.shop_name);
                holder.itemContent = (TextView) convertView.findViewById(R.id.message_body);
                holder.itemRelation = (TextView) convertView.findViewById(R.id.shop_realation);
                holder.itemTime = (TextView) convertView.findViewById(R.id.tv_item_apply);
                holder.itemUnread = (TextView) convertView.findViewById(R.id.tv_item_reject);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            return holder;
        }

        @Override
        protected void renderView(int position, ItemHolder holder) {
            ApplyEntity applyEntity = mConList.get(position);

            NotiHeadImage headImage = (NotiHeadImage) holder.itemIcon;

            // An empty avatar URL falls back to the default avatar drawable, so a recycled row
            // never keeps the previous row's image.
            if (!TextUtils.isEmpty(applyEntity.getUserAvatar())) {
                headImage.loadImage(applyEntity.getUserAvatar());
            } else {
                headImage.setImage(R.drawable.default_user_avatar_btn);
            }
            // These visibilities are reset on every bind because rows are recycled and may still
            // carry state from another entry.
            holder.itemParent.setVisibility(View.VISIBLE);
            holder.itemUnread.setVisibility(View.GONE);
            // When a remark nickname is found, the row shows it with the user name in brackets,
            // for example "Tom(tom88)". Otherwise the plain user name is shown, and remarkName
            // takes that value so the invitation texts below can still use it.
            String remarkName = mRemarkNameManager.getNickNameByUserId(applyEntity.getUserId());

            if (TextUtils.isEmpty(remarkName)) {
                remarkName = applyEntity.getUserName();

                holder.itemName.setText(remarkName);
            } else {
                holder.itemName.setText(remarkName + "(" + applyEntity.getUserName() + ")");
            }

            if (applyEntity.getType().equals("role_apply")) {
                holder.itemRelation.setText("新演员");
                // Role applications use their own status codes. "2" shows the pink, clickable
                // agree button, "0" shows the rejected label, and any other value shows the agreed
                // label. Unlike the other types, an empty status is not treated as pending here.
                if (applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);
                    holder.itemParent.setVisibility(View.VISIBLE);
                    if (applyEntity.getStatus().equals("0")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText("申请加入 " + applyEntity.getDramaName());
            } else if (applyEntity.getType().equals("friend")) {
                holder.itemRelation.setText("新朋友");

                // For this and the following types, an empty status or "2" shows the active agree
                // button and stores the id for mAgreeListener. "3" shows the rejected label, "4"
                // shows the agreed label, and any other value leaves the label text from the last
                // bind of a recycled row.
                if (TextUtils.isEmpty(applyEntity.getStatus()) || applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);

                    if (applyEntity.getStatus().equals("3")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else if (applyEntity.getStatus().equals("4")) {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText("申请加你为好友");
            } else if (applyEntity.getType().equals("master")) {
                holder.itemRelation.setText("关系");
                if (TextUtils.isEmpty(applyEntity.getStatus()) || applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);
                    if (applyEntity.getStatus().equals("3")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else if (applyEntity.getStatus().equals("4")) {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText("申请拜你为师");
            } else if (applyEntity.getType().equals("family_apply")) {
                holder.itemRelation.setText("家族");
                if (TextUtils.isEmpty(applyEntity.getStatus()) || applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);
                    if (applyEntity.getStatus().equals("3")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else if (applyEntity.getStatus().equals("4")) {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText("申请加入家族:" + applyEntity.getFamilyName());
            } else if (applyEntity.getType().equals("family_invite")) {
                // Family invitations replace the name set above with the family name, and drama
                // invitations below replace it with the drama name. The inviter's name then
                // appears only in the content line.
                holder.itemName.setText(applyEntity.getFamilyName());
                holder.itemRelation.setText("家族");
                if (TextUtils.isEmpty(applyEntity.getStatus()) || applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);
                    if (applyEntity.getStatus().equals("3")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else if (applyEntity.getStatus().equals("4")) {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText(remarkName + " 邀请你加入家族");
            } else if (applyEntity.getType().equals("drama_invite")) {
                holder.itemRelation.setText("剧组");
                holder.itemName.setText(applyEntity.getDramaName());
                if (TextUtils.isEmpty(applyEntity.getStatus()) || applyEntity.getStatus().equals("2")) {
                    holder.itemTime.setText("同意");
                    holder.itemTime.setBackgroundResource(R.drawable.shape_solid_pink_radius);
                    holder.itemTime.setSelected(false);
                    setBtnListener(holder, applyEntity.getId());
                } else {
                    setBtnListener(holder, -1);
                    if (applyEntity.getStatus().equals("3")) {
                        holder.itemTime.setText("已拒绝");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    } else if (applyEntity.getStatus().equals("4")) {
                        holder.itemTime.setText("已同意");
                        holder.itemTime.setBackground(null);
                        holder.itemTime.setSelected(true);
                    }
                }
                holder.itemContent.setText(remarkName + " 邀请你加入剧组");
            }

        }
    }

    // An id of -1 marks an already handled entry whose buttons stay inactive
    private void setBtnListener(ItemsAdapter.ItemHolder holder, long id) {
        // Pending rows make the agree button clickable and attach the shared listener, with the
        // entry id as the tag that mAgreeListener reads back.
        if (id == -1) {
            holder.itemTime.setClickable(false);
            holder.itemUnread.setClickable(false);
        } else {
            holder.itemTime.setClickable(true);
            holder.itemTime.setTag(id);
            holder.itemTime.setOnClickListener(mAgreeListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 0 reloads the list; every other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }
}
