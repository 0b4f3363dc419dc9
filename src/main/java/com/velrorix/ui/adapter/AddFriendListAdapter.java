/*
 * Shows pending friend requests, or group applications and invitations, read from the local xUtils
 * database with the newest first, and lets the user accept each one. The constructor picks the
 * entity class from the type and fills one raw list. getCount and getView read that list, and
 * getView passes each row to the person or group binder for the same type. Accepting a row changes
 * its buttons at once, sends confirmations through IMService's managers and writes the agree flag
 * back with db.update.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.velrorix.DB.entity.AddFriendEntity;
import com.velrorix.DB.entity.ApplyGroupEntity;
import com.velrorix.DB.entity.FamilyInfoDao;
import com.velrorix.DB.entity.UserEntity;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.entity.TextMessage;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.ui.activity.EachPlayActivity;
import com.velrorix.ui.activity.PersonDataActivity;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddFriendListAdapter extends BaseAdapter{
    private Context context;
    private IMService imService;
    /**
     * Holds AddFriendEntity rows for ACTIVITY_PERSON or ApplyGroupEntity rows for ACTIVITY_GROUP,
     * and getView casts by type, so the list contents and type must match.
     */
    private ArrayList list;
    private IntentConstant.Type type;
    private DbUtils db;
    /**
     * Set by getCount when there are no rows, and getView then returns the placeholder layout
     * instead of a request row.
     */
    private boolean MESSAGE_IS_NULL=false;

    public AddFriendListAdapter(Context context, IMService imService, IntentConstant.Type type) {
        this.context = context;
        this.imService = imService;
        this.type=type;
        // Any exception here, such as a failing DbUtils.create or findAll, is only printed, and
        // the adapter is still built.
        try {
            db = DbUtils.create(context);
            switch (type){
                case ACTIVITY_PERSON:
                    // If findAll throws, this empty list stays in place. Reversing puts the last
                    // stored request first, so stored rows A, B, C are shown as C, B, A.
                    list=new ArrayList<AddFriendEntity>();
                    list= (ArrayList<AddFriendEntity>) db.findAll(AddFriendEntity.class);
                    Collections.reverse(list);
                    break;
                case ACTIVITY_GROUP:
                    list=new ArrayList<ApplyGroupEntity>();
                    list= (ArrayList<ApplyGroupEntity>) db.findAll(ApplyGroupEntity.class);
                    Collections.reverse(list);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // With 0 rows this returns 1 and raises the flag, so the list shows one no_message row
        // instead of being blank.
        if(list!=null&&list.size()!=0){
            return list.size();
        }else {
            // 无数据时显示一条空提示
            MESSAGE_IS_NULL=true;
            return 1;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The placeholder is inflated fresh on each call and gets no holder.
        if(MESSAGE_IS_NULL) return View.inflate(viewGroup.getContext(), R.layout.no_message,null);

       final ViewHolder holder;
        // Holder pattern: the four child views are looked up once per inflated row and kept in the
        // tag, so recycled rows skip findViewById.
        if(view==null){
            holder=new ViewHolder();
            view=View.inflate(viewGroup.getContext(),R.layout.item_add_friend,null);
            holder.friendAvatar= (ImageView) view.findViewById(R.id.iv_add_friend);
            holder.friendName= (TextView) view.findViewById(R.id.tv_friend_name);
            holder.friendIsAdd= (TextView) view.findViewById(R.id.tv_friend_is_add);
            holder.addFriend= (ImageView) view.findViewById(R.id.iv_add);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        switch (type){
            case ACTIVITY_PERSON:
                initView_person(holder,list.get(i));
                final AddFriendEntity entity= (AddFriendEntity) list.get(i);
                BitmapUtils bitmaputils = new BitmapUtils(context);
                bitmaputils.configDefaultLoadFailedImage(R.drawable.tt_default_user_portrait_corner);
                bitmaputils.display(holder.friendAvatar, entity.getPortrait());
                break;
            case ACTIVITY_GROUP:
                initView_group(holder,list.get(i));
                break;
        }

        return view;
    }
    /**
     * Binds one friend request: the nickname, the avatar, and the accept button or the added
     * label, chosen by whether the stored agree string equals "true".
     */
    private void initView_person(final ViewHolder holder,Object object){
        final AddFriendEntity entity= (AddFriendEntity) object;
        BitmapUtils bitmaputils = new BitmapUtils(context);
        bitmaputils.configDefaultLoadFailedImage(R.drawable.tt_default_user_portrait_corner);
        bitmaputils.display(holder.friendAvatar, entity.getPortrait());
        holder.friendName.setText(entity.getNickname());
        if(entity.getAgree().equals("true")){
            holder.addFriend.setVisibility(View.GONE);
            holder.friendIsAdd.setVisibility(View.VISIBLE);
        }else {
            holder.addFriend.setVisibility(View.VISIBLE);
            holder.friendIsAdd.setVisibility(View.GONE);
        }
        // The buttons and the agree flag change before the try block, so if a request below
        // throws, the row still shows as added in memory, but db.update is not reached.
        holder.addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.addFriend.setVisibility(View.GONE);
                holder.friendIsAdd.setVisibility(View.VISIBLE);
                entity.setAgree("true");
                try {
                    ArrayList<Integer> userIds = new ArrayList<Integer>(1);
                    userIds.add(entity.getUid());
                    imService.getContactManager().reqGetDetaillUsers(userIds);
                    // The session key is built from 1 and the uid, so uid 42 gives "1_42". The
                    // peer found under that key receives the text message.
                    String currentSessionKey= ""+1+"_"+entity.getUid();
                    UserEntity peerEntity = (UserEntity) imService.getSessionManager().findPeerEntity(currentSessionKey);
                    TextMessage textMessage = TextMessage.buildForSend("我同意了你的好友请求，现在可以聊天啦！",
                                imService.getLoginManager().getLoginInfo(), peerEntity);
                    // Sends a fixed acceptance text and then the confirm request with value 1,
                    // before the entity is saved.
                    imService.getMessageManager().sendText(textMessage);
                    imService.getMessageManager().sendAddFriendConfirmReq(entity.getUid(),1);
                    db.update(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.friendAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context, PersonDataActivity.class);
                i.putExtra("peerid",String.valueOf(entity.getId()));
                context.startActivity(i);
            }
        });
    }
    /**
     * Binds one group request. Type 0 shows applicant id, group id and an application suffix, type
     * 1 shows an invitation suffix, and other types set no text.
     */
    private void initView_group(final ViewHolder holder,Object object){
        final ApplyGroupEntity entity= (ApplyGroupEntity) object;
        final int iType=entity.getType();
        switch (iType){
            case 0:
                holder.friendName.setText(entity.getApplyId()+"gropid:"+entity.getGroupId()+"申请");
                break;
            case 1:
                holder.friendName.setText(entity.getApplyId()+"gropid:"+entity.getGroupId()+"邀请");
                break;
        }
        if(entity.getAgree().equals("true")){
            holder.addFriend.setVisibility(View.GONE);
            holder.friendIsAdd.setVisibility(View.VISIBLE);
        }else {
            holder.addFriend.setVisibility(View.VISIBLE);
            holder.friendIsAdd.setVisibility(View.GONE);
        }
        // On accept, the group details are requested first. The confirmation goes to the applicant
        // for type 0 and to the administrator otherwise, and in both cases the applicant is then
        // added through reqAddGroupMember.
        holder.addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.addFriend.setVisibility(View.GONE);
                holder.friendIsAdd.setVisibility(View.VISIBLE);
                entity.setAgree("true");
                try {
                    Set<Integer> set=new HashSet<Integer>();
                    set.clear();
                    set.add(entity.getApplyId());
                    imService.getGroupManager().reqGroupDetailInfo(entity.getGroupId());
                    if(iType==0){
                        ArrayList<Integer> userIds = new ArrayList<Integer>(1);
                        userIds.add(entity.getApplyId());
                        imService.getContactManager().reqGetDetaillUsers(userIds);
                        imService.getMessageManager().
                                sendMsgGroupAddMemberConfirmReq(entity.getApplyId(), entity.getGroupId(), 1,iType);
                    }else{
                        imService.getMessageManager().
                                sendMsgGroupAddMemberConfirmReq(entity.getAdministratorId(), entity.getGroupId(), 1,iType);
                    }
                    imService.getGroupManager().reqAddGroupMember(entity.getGroupId(),set);
                    db.update(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.friendAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the group id is a key in IMGroupManager's family map, the family page opens
                // in not-member mode. Otherwise EachPlayActivity opens with STORY_ID and
                // CREATOR_ID.
                Map<Integer,FamilyInfoDao> map= IMGroupManager.instance().getFamilyMap();
                if(map.containsKey(entity.getGroupId())){
                    IMUIHelper.openFamilyDataActivity(context, IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER,String.valueOf(entity.getGroupId()));
                }else {
                    Intent intent = new Intent(context, EachPlayActivity.class);
                    intent.putExtra("STORY_ID", entity.getGroupId());
                    intent.putExtra("CREATOR_ID", entity.getAdministratorId());
                    context.startActivity(intent);
                }
            }
        });
    }

    private class ViewHolder{
        ImageView friendAvatar;
        TextView friendName;
        TextView friendIsAdd;
        ImageView addFriend;
    }
}
