/*
 * Shows a family group's members in a grid and, for creators or managers (showAddTag), adds two
 * extra cells after the members: invite and kick mode. The kick cell flips removeState, which
 * shows delete badges on every member except groupCreatorId. Tapping a badge sends a kick request,
 * and on success the removed member is posted to the Handler as message 4. setMemberslist replaces
 * the data and always leaves kick mode.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.HeadImgUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FamilyGroupAdapter extends BaseAdapter {
    private Context context;
    private List<Members> memberslist;
    private String groupid;

    /**
     * Kick mode. While true, member cells other than the creator show their delete badge.
     */
    private boolean removeState = false;

    private String groupCreatorId;
    private Handler mListener;

    /**
     * When true, getCount adds two cells after the members, the invite cell and the kick-mode
     * cell.
     */
    private boolean showAddTag = false;

    public FamilyGroupAdapter(Context c, List<Members> members, String groupid,
                              Boolean isCreatorOrManager, Handler l) {
        context = c;
        memberslist = members;
        this.groupid = groupid;
        showAddTag = isCreatorOrManager;
        mListener = l;
    }

    public void setCreatorId(String creatorId) {
        groupCreatorId = creatorId;
    }

    @Override
    public int getCount() {
        // A null list gives 0 even when showAddTag is set. For example, 5 members with showAddTag
        // give 7 cells: positions 0 to 4 are members, 5 is invite and 6 is kick mode.
        int ret = 0;
        if (memberslist != null) {
            ret = memberslist.size();
            if (showAddTag) {
                ret += 2;
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        if (showAddTag) {
            // The two trailing cells have no member, so they return null.
            if (position < getCount() - 2) {
                return memberslist.get(position);
            } else {
                return null;
            }
        } else {
            return memberslist.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call instead of reusing convertView, so each cell starts
        // from the layout's defaults, with no listeners or visibility left over from another
        // position.
        convertView = inflater.inflate(R.layout.tt_group_grid_item, null);
        final GroupHolder holder = new GroupHolder();
        holder.imageView = (RoundImage) convertView.findViewById(R.id.groupUserAvatar);
        holder.name = (TextView) convertView.findViewById(R.id.tv_item_group_member);
        holder.deleteImg = convertView.findViewById(R.id.deleteLayout);
        holder.role = (ImageView) convertView.findViewById(R.id.grid_item_image_role);
        convertView.setTag(holder);

        // 标记管理员
        holder.role.setVisibility(View.GONE);

        if (position >= 0 && memberslist.size() > position) {
            final Members member = memberslist.get(position);
            holder.member = member;
            holder.name.setText(member.getNickname());
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoaderUtil.getImageLoaderInstance().displayImage(HeadImgUtils.getSolvedHeadUrl(memberslist.get(position).getPortrait()), holder.imageView,
                    ImageLoaderUtil.getOptions(DrawableCache.getInstance(context.getApplicationContext()).getDrawable(1)));
            // TextUtils.equals handles a null groupCreatorId or member id. If setCreatorId was
            // never called, no member gets the role badge and every member can show a delete
            // badge.
            if (TextUtils.equals(groupCreatorId, member.getId())) {
                // 群主显示管理员标志
                holder.role.setVisibility(View.VISIBLE);
            } else {
                holder.role.setVisibility(View.INVISIBLE);
            }
            if (removeState && !TextUtils.equals(groupCreatorId, member.getId())) {
                // 非群主才显示删除按钮
                holder.deleteImg.setVisibility(View.VISIBLE);
            } else {
                holder.deleteImg.setVisibility(View.INVISIBLE);
            }
        } else if (position == memberslist.size() && showAddTag) {
            // 增加成员的按钮
            holder.role.setVisibility(View.INVISIBLE);
            holder.imageView.setBackgroundResource(R.drawable.ic_group_add);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ids of all current members go to the invite screen.
                    ArrayList<String> uids = new ArrayList<>();
                    if (memberslist != null) {
                        for (Members mm : memberslist) {
                            uids.add(mm.getId());
                        }
                    }
                    IMUIHelper.openGroupMemberInviteActivity(context, groupid, uids);
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        } else if (position == memberslist.size() + 1 && showAddTag) {
            // 删除成员的按钮
            holder.role.setVisibility(View.INVISIBLE);
            holder.imageView.setBackgroundResource(R.drawable.ic_group_kick);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling rebinds the whole grid, so every member cell's badge is shown or
                    // hidden again.
                    toggleDeleteIcon();
                }
            });
            holder.deleteImg.setVisibility(View.INVISIBLE);
        }

        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // holder.member is set only in member cells, and the id is parsed as an integer
                // before it goes into the request URL.
                int uid = Integer.valueOf(holder.member.getId());
                ClientManager.getInstance().get(String.format("http://star.service.example/api/v3/family/kick?uid=%s&id=%s", uid, groupid),
                    new ClientManager.ClientResponse<EnResultBase>() {
                        @Override
                        public Type getType() {
                            return EnResultBase.class;
                        }

                        @Override
                        public void onSucess(EnResultBase result) {
                            if (result != null && result.isResultOk()) {
                                // The member is handed to the Handler with what = 4. This adapter
                                // does not remove it from memberslist itself.
                                mListener.obtainMessage(4, holder.member).sendToTarget();
                            }
                        }

                        // Server errors and network failures are ignored here, so no feedback is
                        // shown and kick mode stays on.
                        @Override
                        public void onError(int status, String msg) {
                        }

                        @Override
                        public void onFailed(Request request, IOException e) {
                        }
                    }
                );
            }
        });
        return convertView;
    }

    /**
     * Shared by the kick-mode cell's click and any outside caller. Each call flips the mode and
     * rebinds.
     */
    public void toggleDeleteIcon() {
        removeState = !removeState;
        notifyDataSetChanged();
    }

    public void setMemberslist(List<Members> m, boolean showAddTag) {
        memberslist = m;
        this.showAddTag = showAddTag;
        // Replacing the list always leaves kick mode, so badges from the old list do not appear on
        // the new members.
        if (removeState) {
            removeState = false;
        }
        notifyDataSetChanged();
    }

    final class GroupHolder {
        RoundImage imageView;
        View deleteImg;
        TextView name;
        ImageView role;
        Members member;
    }
}
