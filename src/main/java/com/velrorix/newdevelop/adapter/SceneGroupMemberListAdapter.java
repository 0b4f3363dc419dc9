/*
 * Feeds a ListView with one row per scene member, showing the portrait through the shared
 * Universal Image Loader instance and the role name as text. Rows are recycled through a
 * ViewHolder kept in the view's tag. The display options are built once in the constructor and
 * used for every row.
 */
package com.velrorix.newdevelop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.SceneInfoJsonBean;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

/**
 * @Description 实景剧本（群聊）= 成员列表（整页），行的点击由列表页处理
 */
public class SceneGroupMemberListAdapter extends BaseAdapter {
    private Context context;
    private List<SceneInfoJsonBean.MemberslistBean> listMembers;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    /**
     * storyId is accepted but not kept; only the list and the context are stored.
     */
    public SceneGroupMemberListAdapter(Context context, List<SceneInfoJsonBean.MemberslistBean> listMembers, String storyId) {
        this.context = context;
        this.listMembers = listMembers;
        // The options carry a DrawableCache drawable that the image loader shows while a portrait
        // loads or fails; they are built once and shared by all rows.
        displayImageOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(1));
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position.
        return listMembers == null ? 0 : listMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return listMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row inflates the layout and stores its holder in the tag; a recycled row reads
        // that tag back, which holds because every row this adapter makes gets a holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_group_member_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets both the image and the text, so a recycled row never keeps the previous
        // member's values; the image arrives later from the loader.
        imageLoader.displayImage(listMembers.get(position).getPortrait(), viewHolder.iv_image, displayImageOptions);
        viewHolder.tv_name.setText(listMembers.get(position).getRolename());
        return convertView;
    }

    /**
     * Holds the two child views so each bind avoids repeated findViewById lookups.
     */
    class ViewHolder {
        TextView tv_name;
        RoundImage iv_image;

        ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_lv_item_scene_member_adapter);
            iv_image = (RoundImage) view.findViewById(R.id.iv_lv_item_scene_member_adapter);
        }
    }
}
