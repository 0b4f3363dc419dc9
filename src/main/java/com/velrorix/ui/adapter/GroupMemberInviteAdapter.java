/*
 * Shows friends grouped by first letter, each with a checkbox, and keeps the checked friends' ids
 * in checkListSet. Tapping a row toggles its id. Any change, whether one row or select all, sends
 * empty message 0 to the handler so the owner can read getCheckListSet again. The list is expected
 * to be sorted by index, since a letter header is drawn only where a row's letter differs from the
 * row above; getChar finds the first row of a letter.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.JsonBean.Friends;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 邀请好友入群：按首字母分组的好友列表，点击一行勾选或取消；勾选变化时给 handler 发 0
 */
public class GroupMemberInviteAdapter extends BaseAdapter {
    private Context context;
    private List<Friends> friends;
    private Handler handler;
    /**
     * Holds friend ids as Integer rather than positions, so checks follow the friend and not the
     * row.
     */
    private Set<Integer> checkListSet = new HashSet<Integer>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public GroupMemberInviteAdapter(Context context, List<Friends> friends, String groupid, Handler handler) {
        this.context = context;
        this.friends = friends;
        this.handler = handler;
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        options = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(1));
    }

    /**
     * 已勾选好友的 id
     */
    public Set<Integer> getCheckListSet() {
        return checkListSet;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected.
        return !friends.isEmpty() && checkListSet.size() == friends.size();
    }

    /**
     * Rebuilds the set from scratch: true checks every friend and false clears all. Both redraw
     * the rows and notify the handler.
     */
    public void setAllSelect(boolean select) {
        checkListSet.clear();
        if (select) {
            for (Friends f : friends) {
                checkListSet.add(Integer.valueOf(f.getId()));
            }
        }
        notifyDataSetChanged();
        notifyCheckChanged();
    }

    /**
     * 首字母（A-Z 或 #）第一次出现的位置，没有时返回 -1
     */
    public int getChar(String s) {
        // Any index below 'A' belongs to the "#" group, matching indexText, so for "#" the first
        // such row is returned. For other letters, the first row whose isIndex matches is
        // returned.
        for (int i = 0; i < friends.size(); i++) {
            if (s.equals("#") && friends.get(i).getIndex() < 'A') {
                return i;
            }
            if (friends.get(i).isIndex(s)) {
                return i;
            }
        }
        return -1;
    }

    private static String indexText(Friends friend) {
        char index = friend.getIndex();
        // Characters before 'A' fall into "#"; other characters show as themselves, for example
        // 'B' gives "B".
        return index < 'A' ? "#" : index + "";
    }

    private void notifyCheckChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_1, null);
            holder = new ViewHolder();
            holder.index = (TextView) view.findViewById(R.id.tv_item_index);
            holder.select = (CheckBox) view.findViewById(R.id.checkBox);
            holder.avatar = (RoundImage) view.findViewById(R.id.friendAvatar);
            holder.name = (TextView) view.findViewById(R.id.friendName);
            // The checkbox cannot be clicked, so a tap reaches the row listener and the set stays
            // the only source of the checked state.
            holder.select.setVisibility(View.VISIBLE);
            holder.select.setClickable(false);
            view.findViewById(R.id.textView).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Friends friend = friends.get(position);
        final Integer id = Integer.valueOf(friend.getId());
        holder.name.setText(friend.getNick());
        imageLoader.displayImage(friend.getPortrait(), holder.avatar, options);
        // The checked state is taken from the set on every bind, so a recycled row never shows
        // another friend's check.
        holder.select.setChecked(checkListSet.contains(id));

        String index = indexText(friend);
        // A letter header shows on the first row and wherever the group changes. For example, rows
        // A, A, B show headers on rows 0 and 2.
        if (position == 0 || !index.equals(indexText(friends.get(position - 1)))) {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(index);
        } else {
            holder.index.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id was absent, so one call both unchecks a checked
                // friend and tells whether to check instead.
                if (!checkListSet.remove(id)) {
                    checkListSet.add(id);
                }
                holder.select.setChecked(checkListSet.contains(id));
                notifyCheckChanged();
            }
        });
        return view;
    }

    class ViewHolder {
        TextView index;
        CheckBox select;
        RoundImage avatar;
        TextView name;
    }
}
