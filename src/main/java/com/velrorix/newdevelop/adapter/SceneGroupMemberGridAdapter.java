/*
 * Feeds a grid of scene-story group members, showing each member's portrait and role name. Tapping
 * a portrait opens that member's role info for the story and group given to the constructor. The
 * adapter keeps the caller's list reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.velrorix.newdevelop.adapter;

import android.app.Activity;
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
import com.velrorix.newdevelop.activity.SceneMyRoleInfoActivity;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 实景剧本（群聊）= 成员列表
 */
public class SceneGroupMemberGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty default with the caller's list; a null argument makes
     * getCount throw.
     */
    private List<SceneInfoJsonBean.MemberslistBean> listMembers = new ArrayList<SceneInfoJsonBean.MemberslistBean>();
    private String storyId;
    private String groupId;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public SceneGroupMemberGridAdapter(Context context, List<SceneInfoJsonBean.MemberslistBean> listMembers, String storyId, String groupId) {
        this.context = context;
        this.listMembers = listMembers;
        this.storyId = storyId;
        this.groupId = groupId;
        // Display options are built once from a cached drawable and shared by every cell.
        displayImageOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(1));
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
    }

    @Override
    public int getCount() {
        return listMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return listMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so only positions identify members.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New cells are inflated once and get a ViewHolder that caches their child views; recycled
        // cells reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_scene_group_member, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(listMembers.get(position).getPortrait(), viewHolder.iv_image, displayImageOptions);
        viewHolder.tv_name.setText(listMembers.get(position).getRolename());

        // The position is stored on the view and read back in onClick, so a recycled cell opens
        // the member it currently shows; the listener is replaced on every bind.
        viewHolder.iv_image.setTag(position);
        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                // Members without a uid do nothing when tapped; the cast requires that the context
                // passed to the constructor is an Activity.
                if (!TextUtil.isEmpty(listMembers.get(index).getUid())) {
                    SceneMyRoleInfoActivity.openSelf((Activity) context, listMembers.get(index).getUid(), storyId, groupId);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the name and portrait views of one cell, found once when the cell is inflated.
     */
    class ViewHolder {
        TextView tv_name;
        RoundImage iv_image;

        ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_gv_item_scene_member_adapter);
            iv_image = (RoundImage) view.findViewById(R.id.iv_gv_item_scene_member_adapter);
        }
    }
}
