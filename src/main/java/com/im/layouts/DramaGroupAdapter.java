/*
 * Feeds a grid of group member avatars, optionally followed by action tiles. getCount adds an
 * invite tile when invitation is enabled, adds a kick tile before it when the logged-in user is
 * the creator, and then caps the total at eight. getView picks the tile type from the position
 * relative to that count. Action tiles report taps to the supplied Handler as message 0 for kick
 * and 1 for invite, and member cells mark the creator with a role badge. The member list is held
 * by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.im.layouts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.im.entity.GroupMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

public class DramaGroupAdapter extends BaseAdapter {
    /**
     * Caches the cell's child views in the view tag so recycled cells skip findViewById.
     */
    final class GroupHolder {
        RoundImage imageView;
        ImageView role;
        TextView name;
        View deleteImg;
    }

    private Context mContext;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private List<GroupMember> mList;
    private Handler mClickListener;
    private String mCreator;
    private boolean mInvitable;
    private boolean mBeManager;

    /**
     * mBeManager is computed once here by comparing the logged-in uid with creatId, so the adapter
     * must be built after both are known.
     */
    DramaGroupAdapter(Context context, List<GroupMember> list, String
            creatId, boolean showInvite, Handler clicker) {
        this.mContext = context;
        mCreator = creatId;
        mList = list;
        mClickListener = clicker;
        mInvitable = showInvite;
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        options = ImageLoaderUtil.getOptions(
                DrawableCache.getInstance(context.getApplicationContext()).getDrawable(1));
        mBeManager = TextUtils.equals(LoginManager.getInstance().getLoginUid(context), creatId);
    }

    @Override
    public int getCount() {
        // Worked examples: 3 members, invitable, creator viewing gives 3+1+1 = 5 cells (members
        // 0-2, kick 3, add 4); 10 members in the same case gives 12, capped to 8, so only members
        // 0-5 show before kick at 6 and add at 7. Without invitation the count is just the list
        // size, still capped at 8.
        int count;
        if (mList != null) {
            count = mList.size();
            if (mInvitable) {
                count++;
                if (mBeManager) {
                    count++;
                }
            }
            if (count > 7) {
                count = 8;
            }
        } else {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tt_group_grid_item, null);
            holder = new GroupHolder();
            holder.imageView = (RoundImage) convertView.findViewById(R.id.groupUserAvatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_group_member);
            holder.deleteImg = convertView.findViewById(R.id.deleteLayout);
            holder.role = (ImageView) convertView.findViewById(R.id.grid_item_image_role);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Tests against getCount() rather than the list size so the action tiles stay at the end
        // even after the cap to eight.
        if (mInvitable && position == getCount() - 1) { // 最后一个item，添加按钮
            holder.role.setVisibility(View.INVISIBLE);
            // A recycled cell may still carry a member's avatar and name, so both are cleared
            // before the add icon is set as background.
            holder.imageView.setImageDrawable(null);
            holder.name.setText("");
            holder.imageView.setBackgroundResource(R.drawable.ic_group_add);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.sendEmptyMessage(1);
                    }
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        } else if (mInvitable && position == getCount() - 2 && mBeManager) {
            holder.role.setVisibility(View.INVISIBLE);
            holder.imageView.setImageDrawable(null);
            holder.name.setText("");
            holder.imageView.setBackgroundResource(R.drawable.ic_group_kick);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.sendEmptyMessage(0);
                    }
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        } else {
            if (position < mList.size()) {
                GroupMember meb = mList.get(position);
                holder.imageView.setVisibility(View.VISIBLE);
                // A recycled cell may have been an action tile, so its icon background and click
                // listener are removed before the member is drawn.
                holder.imageView.setBackgroundResource(0);
                holder.imageView.setOnClickListener(null);
                holder.name.setText(meb.getNick());
                imageLoader.displayImage(meb.getAvatar(), holder.imageView, options);
                // The badge appears only on the cell whose uid matches the creator id; the
                // explicit INVISIBLE resets badges left on recycled cells.
                if (TextUtils.equals(mCreator, meb.getUid())) {
                    holder.role.setVisibility(View.VISIBLE);
                } else {
                    holder.role.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }
}
