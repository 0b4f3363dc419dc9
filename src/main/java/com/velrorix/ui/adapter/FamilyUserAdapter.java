/*
 * Shows a group's members as grid tiles, followed by an add tile and a remove tile when the
 * logged-in user may use them. The constructor stores the members and sets which tiles appear from
 * the GroupEntity's type and creator id. getCount adds one slot per shown tile after the members.
 * The remove tile calls toggleDeleteIcon, which shows delete badges on member tiles, and tapping a
 * badge asks the group manager to remove that member.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.DB.entity.PeerEntity;
import com.velrorix.DB.entity.UserEntity;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMContactManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类描述：查看所有群成员adapter
 **/
public class FamilyUserAdapter extends BaseAdapter {

    /**
     * Starts empty, so a null members argument still leaves getCount and getView working on a
     * list.
     */
    private List<Members> memberslist = new ArrayList<Members>();
    private boolean removeState = false;
    private boolean showMinusTag = false;
    private boolean showPlusTag = false;
    private IMService imService;

    private int groupCreatorId = -1;
    private Context context;
    private PeerEntity peerEntity;

    private String groupid;

    public FamilyUserAdapter(Context context, IMService imservice, PeerEntity peerentity,
                             String roomid, List<Members> members) {
        this.context = context;
        this.imService = imservice;
        this.peerEntity = peerentity;
        this.groupid = roomid;
        if (members != null) {
            this.memberslist = members;
        }
        setData();
    }



    private void setData() {
        // peerEntity must be a GroupEntity, otherwise this cast throws ClassCastException inside
        // the constructor.
        GroupEntity groupEntity = (GroupEntity) peerEntity;
        setGroupData(groupEntity);
        notifyDataSetChanged();
    }

    private void setGroupData(GroupEntity groupEntity) {
        int loginId = imService.getLoginManager().getLoginId();
        int groupCreatorId = groupEntity.getCreatorId();
        IMContactManager contactMgr = imService.getContactManager();
        Set<Integer> groupMemberIds = groupEntity.getlistGroupMemberIds();
        // Looks up each member id in the contact manager, and the return values are not used here.
        for (Integer memberId : groupMemberIds) {
            contactMgr.findContact(memberId);
        }

        // Type 1: only the creator gets both the add and remove tiles. Type 2: the creator gets
        // both, and other members get only add. Other types show neither. Remove is never set
        // without add, so a shown remove tile sits at index size+1.
        switch (groupEntity.getGroupType()) {
            case 1: {
                // 群创建者可以踢人和加人
                if (loginId == groupCreatorId) {
                    this.showMinusTag = true;
                    this.showPlusTag = true;
                }

            }
            break;
            case 2: {
                // 群创建者和普通成员都可以加人
                if (loginId == groupCreatorId) {
                    this.showMinusTag = true;
                    this.showPlusTag = true;

                } else {
                    this.showPlusTag = true;
                }
            }
            break;

        }

    }

    /**
     * Members plus one slot per shown tile. For example, 5 members seen by the creator of a type 1
     * group give 7 slots: members at 0 to 4, add at 5, remove at 6.
     */
    @Override
    public int getCount() {
        if (memberslist != null) {
            int count = memberslist.size();
            if (showPlusTag) {
                count++;
            }
            if (showMinusTag) {
                count++;
            }
            return count;
        } else {
            return 0;
        }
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
        GroupHolder gp;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tt_group_manage_grid_item, null);
            gp = new GroupHolder();
            gp.imageView = (CircularImage) convertView.findViewById(R.id.grid_item_image);
            gp.userTitle = (TextView) convertView.findViewById(R.id.group_manager_user_title);
            gp.role = (ImageView) convertView.findViewById(R.id.grid_item_image_role);
            gp.deleteImg = convertView.findViewById(R.id.deleteLayout);
            convertView.setTag(gp);
        } else {
            gp = (GroupHolder) convertView.getTag();
        }
        // Reset on every bind, because a recycled tile may still show a role icon from an earlier
        // member.
        gp.role.setVisibility(View.GONE);
        // An index below size is a member, index size is the add tile, and index size+1 is the
        // remove tile.
        if (position >= 0 && memberslist.size() > position) {
            Members meb = memberslist.get(position);
            // The member id string is parsed as an int to find the contact that the delete badge
            // removes. A non-numeric id makes Integer.valueOf throw NumberFormatException.
            gp.contactEntity = imService.getContactManager().findContact(Integer.valueOf(meb.getId()));
            // With an empty portrait, the default portrait is shown.
            if (!TextUtils.isEmpty(meb.getPortrait())) {
                BitmapUtils bitmaputils = new BitmapUtils(context);
                bitmaputils.configDefaultLoadFailedImage(R.drawable.tt_default_user_portrait_corner);
                bitmaputils.configDefaultLoadingImage(R.drawable.tt_default_user_portrait_corner);
                bitmaputils.display(gp.imageView, meb.getPortrait());
            } else {
                gp.imageView.setImageResource(R.drawable.tt_default_user_portrait_corner);
            }
            gp.userTitle.setText(meb.getNickname());
            gp.imageView.setVisibility(View.VISIBLE);
            gp.userTitle.setVisibility(View.VISIBLE);
            if (gp.imageView != null) {
                gp.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            if (groupCreatorId > 0 && TextUtils.equals(groupid, meb.getId())) {
                gp.role.setVisibility(View.VISIBLE);

            }
            // In remove mode every member tile except the one whose id equals groupid shows its
            // badge. Otherwise badges are INVISIBLE, so they keep their space and the tile size
            // does not change.
            if (removeState && !TextUtils.equals(meb.getId(), groupid)) {
                gp.deleteImg.setVisibility(View.VISIBLE);
            } else {
                gp.deleteImg.setVisibility(View.INVISIBLE);
            }

        } else if (position == memberslist.size() && showPlusTag) {
            gp.imageView.setImageResource(R.drawable.tt_group_manager_add_user);
            gp.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens member selection for this group's session key.
                    IMUIHelper.openGroupMemberSelectActivity(context, peerEntity.getSessionKey());

                }
            });
            gp.deleteImg.setVisibility(View.INVISIBLE);
            gp.userTitle.setVisibility(View.INVISIBLE);
        } else if (position == memberslist.size() + 1 && showMinusTag) {
            gp.imageView.setImageResource(R.drawable.tt_group_manager_delete_user);
            gp.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDeleteIcon();
                }
            });
            gp.deleteImg.setVisibility(View.INVISIBLE);
            gp.userTitle.setVisibility(View.INVISIBLE);
        }

        final GroupHolder holder1 = gp;

        // Attached to every tile, but it sends a removal only when the holder has a contactEntity.
        // It passes a one-element set with that member's peer id, along with the group's peer id.
        holder1.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "1", Toast.LENGTH_SHORT).show();
                if (holder1.contactEntity != null) {
                    int userId = holder1.contactEntity.getPeerId();
                    Toast.makeText(context, holder1.contactEntity.getMainName(), Toast.LENGTH_SHORT).show();
                    Set<Integer> removeMemberlist = new HashSet<Integer>(1);
                    removeMemberlist.add(userId);
                    imService.getGroupManager().reqRemoveGroupMember(peerEntity.getPeerId(),removeMemberlist);
                }
            }
        });

        return convertView;
    }

    final class GroupHolder {
        CircularImage imageView;
        TextView userTitle;
        ImageView role;
        View deleteImg;
        /**
         * Contact found when the tile was bound, and read by the delete badge click.
         */
        UserEntity contactEntity;
    }

    /**
     * Flips remove mode and redraws, so getView works out every visible badge again.
     */
    public void toggleDeleteIcon() {
        removeState = !removeState;
        notifyDataSetChanged();
    }

}
