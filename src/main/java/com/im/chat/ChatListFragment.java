package com.im.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.NotiService;
import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.entity.YxConversation;
import com.im.entity.YxMessageExtra;
import com.im.layouts.ItemsAdapter;
import com.im.layouts.ItemsFragment;
import com.im.utils.ActLauncher;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.R;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;

public class ChatListFragment extends ItemsFragment<YxConversation> {
	
	protected InfoManager mInfoManager;
	
	public static ChatListFragment newInstance(ConversationManager manager) {
		ChatListFragment fragment = new ChatListFragment();
		fragment.mDataManager =manager;
	    fragment.mConList.addAll(manager.getChatList());
	    fragment.mInfoManager = InfoManager.getInstance();
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEmptyText = R.drawable.ic_chat_none; 
		setAdapter(new ChatAdapter(getActivity(), mConList));
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (position < mConList.size()) {
			YxConversation item = mConList.get(position);

			if (item.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
				ActLauncher.openChatActivity(getActivity(), mConList.get(position));
			}else{
				ActLauncher.openFamilyChatActivity(getActivity(), mConList.get(position));
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog));
		YxConversation con=mConList.get(position);
		InfoConEntity entity = mInfoManager.getConInfo(con.getTargetId());
		if (entity==null) {
			builder.setTitle(con.getConversationTitle());			
		}else {
			builder.setTitle(entity.name);
		}
		int topMessageRes;
		boolean isTop=con.isTop();
		if (isTop) {
			topMessageRes = R.string.cancel_top_message;
		} else {
			topMessageRes = R.string.top_message;
		}
		boolean isMute = ((ConversationManager)mDataManager).isConverstaionMute(getActivity(),
				mConList.get(position).getTargetId());
		// Item indexes must match the switch below: 0 delete, 1 toggle pin, 2 toggle mute.
		String s = isMute ? "取消屏蔽" :"屏蔽会话";
		// Mute state as it was when the dialog opened; choosing item 2 sets the opposite of this.
		final boolean fianlMure=isMute;
		String[] items = new String[] { getString(R.string.delete_session),getString(topMessageRes),s};
		builder.setItems(items, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list may have shrunk while the dialog was open. A stale position only
				// reloads the list and acts on nothing.
				if (position < mConList.size()) {
					switch (which) {
					case 0:
						((ConversationManager)mDataManager).removeConversation(mConList.get(position));
						break;
					case 1:
						((ConversationManager)mDataManager).setTop(mConList.get(position));
						break;
						case 2:
						((ConversationManager)mDataManager).setMuteConversations(getActivity(),
								mConList.get(position).getTargetId(),!fianlMure);
						// Asks NotiService to cancel notifications for this target after its mute
						// state changes.
						Intent i = new Intent(getActivity(),NotiService.class);
						i.putExtra("FLAG_NOTI_CANCEL",mConList.get(position).getTargetId());
						getActivity().startService(i);
					default:
						break;
					}
				} else {
					refreshList();
				}
			}
		});
		AlertDialog	alertDialog=builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		return true;
	}

	@Override
	public int getUnreadCount(){
		int count = 0;
		for (YxConversation con:mConList) {
			if (con!=null)
				count += con.getUnreadMessageCount();
		}
		return count;
	}

	/**
	 * Unknown or empty keys give "", which renderView treats as no label.
	 */
	protected String getRelation(String rel) {
		if (!TextUtils.isEmpty(rel)){
			switch (rel){
				case "family":
					return "家族";
				case "drama":
					return "剧";
				case "master":
					return "师父";
				case "follower":
					return "徒弟";
				case "friend":
					return "好友";
				case "official":
					return "公开剧";
			}
		}
		return "";
	}

	/**
	 * The sender defaults to the current user when the content carries no UserInfo. The name is
	 * the remark nickname first, then the UserInfo name, then the uid.
	 */
	protected String getMessageContent(Conversation.ConversationType type,MessageContent content,String uid){
		UserInfo userInfo = content.getUserInfo();
		String senderUid = userInfo == null ? uid : userInfo.getUserId();
		String userName = mRemarkNameManager.getNickNameByUserId(senderUid);
		if (TextUtils.isEmpty(userName)) {
			userName = userInfo == null ? senderUid : userInfo.getName();
		}
		StringBuilder result = new StringBuilder();
		YxMessageExtra extra;
		if (content instanceof TextMessage) {
			extra = YxMessageExtra.obtain((((TextMessage) content).getExtra()));
			result.append(((TextMessage) content).getContent());
		} else if (content instanceof ImageMessage) {
			extra = YxMessageExtra.obtain((((ImageMessage) content).getExtra()));
			result.append("图片");
		} else if (content instanceof RecallNotificationMessage){
			// A recall returns its own text, with no sender prefix and no extra check.
			return TextUtils.equals(uid,((RecallNotificationMessage) content).getOperatorId()) ? "我撤回了一条消息" :
					(userInfo != null ? (userInfo.getName() + "撤回了一条消息") : "撤回了一条消息");
		} else {
			// Unsupported message types show an empty preview.
			return "";
		}
		
		if (extra.getType().equals(YxMessageExtra.TypeMsgContent[6])) {
			if (content instanceof TextMessage) {
				return ((ConversationManager)mDataManager).getNotiMsg((TextMessage)content,uid).toString();
			}
		}else if (type == Conversation.ConversationType.GROUP && !TextUtils.equals(uid, senderUid)) {
			if (extra != null) {

				// With a role set, types 0, 1, 3 and 4 show "[roleType] roleTitle: "; any other
				// type falls back to the user name.
				if (!TextUtils.isEmpty(extra.getRoleType())) {
					if (extra.getType().equals(YxMessageExtra.TypeMsgContent[0])) {
						result.insert(0, "["+extra.getRoleType()+"] " + extra.getRoleTitle() + ": ");
					}else if (extra.getType().equals(YxMessageExtra.TypeMsgContent[1])){
						result.insert(0, "["+extra.getRoleType()+"] " + extra.getRoleTitle() + ": ");
					}else if (extra.getType().equals(YxMessageExtra.TypeMsgContent[3])){
						result.insert(0, "["+extra.getRoleType()+"] " + extra.getRoleTitle() + ": ");
					}else if (extra.getType().equals(YxMessageExtra.TypeMsgContent[4])){
						result.insert(0, "["+extra.getRoleType()+"] " + extra.getRoleTitle() + ": ");
					}else{
						result.insert(0, userName + ": ");
					}
				}else {
					if (!TextUtils.isEmpty(userName)){
						result.insert(0, userName + ": ");
					}
				}
				
			} else {
				if (!TextUtils.isEmpty(userName)){
					result.insert(0, userName + ": ");
				}
			}
		}
		return result.toString();
	}
	
	@Override
	public void refreshList() {
		// Cleared first so reloading does not duplicate entries.
		mConList.clear();
		mConList.addAll(((ConversationManager)mDataManager).getChatList());
		super.refreshList();
	}

	class ChatAdapter extends ItemsAdapter<YxConversation> {

		public ChatAdapter(Context context, List<YxConversation> l) {
			super(context, R.layout.tt_item_chat_single_x, l);
		}

		@Override
		protected ItemHolder makeView(View view) {
			ItemHolder holder = null;
			// The holder is cached in the view tag, so each inflated view runs findViewById only
			// once.
			if (view.getTag() == null) {
				holder = new ItemHolder();
				holder.itemParent = view;
				holder.itemIcon = view
						.findViewById(R.id.messageImg);
				holder.itemRelation=(TextView) view
						.findViewById(R.id.shop_realation);
				holder.itemName = (TextView) view.findViewById(R.id.shop_name);
				holder.itemContent = (TextView) view
						.findViewById(R.id.message_body);
				holder.itemUnread=(TextView) view
						.findViewById(R.id.message_count_notify);
				holder.itemTime=(TextView) view
						.findViewById(R.id.message_time);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			return holder;
		}

		@Override
		protected void renderView(int position, ItemHolder holder) {
			YxConversation recentInfo = mConList.get(position);
			holder.itemName.setText(recentInfo.getConversationType()== Conversation.ConversationType.PRIVATE
					?recentInfo.getTargetId():recentInfo.getConversationTitle());
			MessageContent msg=recentInfo.getLatestMessage();
			if (msg == null) {
				// A conversation with no latest message renders as empty text.
				msg=TextMessage.obtain("");
			}
			String nick = "";
			// Remark nicknames apply only to private chats.
			if (recentInfo.getConversationType()==Conversation.ConversationType.PRIVATE) {
				nick = mRemarkNameManager.getNickNameByUserId(recentInfo
						.getTargetId());
			}
			InfoConEntity info = mInfoManager.getConInfo(recentInfo.getTargetId());
			if (info != null) {
				NotiHeadImage avatar = (NotiHeadImage) holder.itemIcon;
				if (!TextUtils.isEmpty(info.avatar)) {
					avatar.loadImage(info.avatar);
				} else {
					avatar.setImage(R.drawable.default_user_avatar_btn);
				}
				// Name order: remark nickname, then the info name (also stored as the conversation
				// title), then the target id for private chats or the title otherwise.
				if (TextUtils.isEmpty(nick)) {
					if (!TextUtils.isEmpty(info.name)) {
						holder.itemName.setText(info.name);
						recentInfo.setConversationTitle(info.name);
					}
				} else {
					holder.itemName.setText(nick);
				}
				if (!TextUtils.isEmpty(info.relation)&&!TextUtils.isEmpty(getRelation(info.relation))){
					holder.itemRelation.setText(getRelation(info.relation));
				}
			}else{
				if (TextUtils.isEmpty(nick)) {
					holder.itemName.setText(
							recentInfo.getConversationType()== Conversation.ConversationType.PRIVATE
									?recentInfo.getTargetId():recentInfo.getConversationTitle());
				} else {
					holder.itemName.setText(nick);
				}
			}
			
			String draft = recentInfo.getDraft();
			StringBuilder msgBody = new StringBuilder();
			// A saved draft replaces the latest-message preview.
			if (TextUtils.isEmpty(draft)) {
				msgBody.append(getMessageContent(recentInfo.getConversationType(),msg,mUid));
			}else {
				msgBody.append("草稿："+draft);
			}
			if (recentInfo.getMentionedCount() > 0) {
				StringBuilder atBody = new StringBuilder("[有人@我]");
				SpannableString builder = new SpannableString(
						msgBody.insert(0, " ").insert(0, atBody));
				// Colours only the prefix: "[有人@我]" is 6 characters, so the span covers 0 to 6 and
				// leaves the space and body uncoloured.
				builder.setSpan(new ForegroundColorSpan(Color
						.parseColor("#FFFF5C9E")), 0, atBody.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				holder.itemContent.setText(builder);
			} else {
				holder.itemContent.setText(msgBody);
			}
			
			long time = recentInfo.getSentTime();
			// Divides by 1000 to turn milliseconds into seconds, e.g. 1500000 becomes 1500.
			holder.itemTime.setText(DateUtil.returnDateWithDayAndTime(time/1000));
			
			int count = recentInfo.getUnreadMessageCount();
			if (count>0) {
				String strCountString = String.valueOf(count);
				// Counts above 99 show as "99+"; a zero count hides the badge.
				if(count>99)
					strCountString = "99+";
				holder.itemUnread.setVisibility(View.VISIBLE);
				holder.itemUnread.setText(strCountString);
			}else{
				holder.itemUnread.setVisibility(View.GONE);
			}

			if (recentInfo.isTop()) {  //置顶后背景色
				holder.itemParent.setBackgroundColor(Color.parseColor("#f0f7fa"));
			} else {
				holder.itemParent.setBackgroundColor(Color.WHITE);//白色
			}
		}
	}
}
