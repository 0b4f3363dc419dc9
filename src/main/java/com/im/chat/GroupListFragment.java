/*
 * Lists group conversations from a conversation manager and opens the right screen when one is
 * tapped. The fragment keeps its own copy of the manager's group list, and refreshList replaces
 * the copy's contents in place so the adapter built in onCreate keeps seeing the same list. Each
 * row takes its avatar and name from InfoManager's per-target info, with fallbacks when info is
 * missing. Rows for official groups go through a permission check that answers through mHandler,
 * which picks one of two activities from the result.
 */
package com.im.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.entity.YxConversation;
import com.im.layouts.ItemsAdapter;
import com.im.utils.ActLauncher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.R;
import com.velrorix.newdevelop.activity.AuthPlayChatActivity;
import com.velrorix.newdevelop.activity.SceneSelectRoleActivity;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.ImageLoaderUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

public class GroupListFragment extends ChatListFragment {
	DisplayImageOptions mLoaderOptions;
	ImageLoader mImageLoader;

	public static GroupListFragment newInstance(ConversationManager dataManager) {
		GroupListFragment fragment = new GroupListFragment();
		fragment.mDataManager = dataManager;
		// Copies entries into the inherited list instead of keeping the manager's list, so later
		// changes reach the fragment only through refreshList.
		fragment.mConList.addAll(dataManager.getGroupList());
		fragment.mInfoManager = InfoManager.getInstance();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAdapter(new GroupAdapter(this.getActivity(), mConList));

		mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
		// The image options are built here, and renderView needs them before it can show avatars.
		mLoaderOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(getActivity()).getDrawable(2));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					// obj carries the target id of the group being entered, and arg1 carries the
					// permission result. The loop stops at the first conversation with that id.
					if (msg.obj != null) {
						for (YxConversation con : mConList) {
							if (con.getTargetId().equals(msg.obj.toString())) {
								final InfoConEntity info = mInfoManager.getConInfo(msg.obj.toString());
								if (msg.arg1 == 1) {// 是否允许进入剧的聊天室
									AuthPlayChatActivity.openSelf(getActivity(), info.dramaId,
											con.getTargetId(),
											info.name);
								} else {
									SceneSelectRoleActivity.openSelf(getActivity(),
											info.dramaId,
											con.getTargetId(),
											info.name);
								}
								break;
							}
						}
					}
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mConList.size()) {
			final YxConversation con = mConList.get(position);
			InfoConEntity info = mInfoManager.getConInfo(con.getTargetId());
			if (info != null) {
				// Official groups need an asynchronous permission request, and mHandler is passed
				// so the answer returns to this fragment's case 0.
				if (TextUtils.equals(info.relation, "official")) {
					YXAuthPlayManager.instance().getEnterPermission(this.getActivity(), info.dramaId,
							con.getTargetId(), info.name,
							mHandler);
				} else {
					// An empty title is filled from the group info so the opened screen has a name
					// to show.
					if (TextUtils.isEmpty(con.getConversationTitle())) {
						con.setConversationTitle(info.name);
					}
					ActLauncher.openGroupNewActivity(this.getActivity(), con, info.dramaId, info.chatGroup, false);
				}
			}
			RongIMClient.getInstance().getUnreadMentionedMessages(con.getConversationType(),
					con.getTargetId(),
					new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
						@Override
						public void onSuccess(List<io.rong.imlib.model.Message> messages) {
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
		}
	}

	@Override
	public void refreshList() {
		// Clearing and refilling the same list object, rather than replacing it, keeps the adapter
		// pointing at the data. mAdapter is null until onCreate.
		mConList.clear();
		mConList.addAll(((ConversationManager) mDataManager).getGroupList());
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	class GroupAdapter extends ItemsAdapter<YxConversation> {
		public GroupAdapter(Context context, List<YxConversation> conList) {
			super(context, R.layout.tt_item_chat_group_x, conList);
		}

		@Override
		protected ItemHolder makeView(View cvg) {
			ItemHolder holder;
			// Unlike comment rows, relation and unread visibility are not fixed here because
			// renderView sets them on each bind.
			if (cvg.getTag() == null) {
				holder = new ItemHolder();
				holder.itemParent = cvg;
				holder.itemIcon = cvg.findViewById(R.id.iv_head_img);
				holder.itemRelation = (TextView) cvg.findViewById(R.id.shop_realation);
				holder.itemName = (TextView) cvg.findViewById(R.id.shop_name);
				holder.itemContent = (TextView) cvg.findViewById(R.id.message_body);
				holder.itemUnread = (TextView) cvg.findViewById(R.id.message_count_notify);
				holder.itemTime = (TextView) cvg.findViewById(R.id.message_time);
				cvg.setTag(holder);
			} else {
				holder = (ItemHolder) cvg.getTag();
			}
			return holder;
		}

		@Override
		protected void renderView(int position, ItemHolder holder) {
			YxConversation recentInfo = mConList.get(position);
			MessageContent msgContent = recentInfo.getLatestMessage();
			// A conversation with no latest message is shown as an empty text message, so
			// getMessageContent always receives content.
			if (msgContent == null) {
				msgContent = TextMessage.obtain("");
			}
			holder.itemRelation.setVisibility(View.GONE);
			InfoConEntity info = mInfoManager.getConInfo(recentInfo.getTargetId());
			if (info != null) {
				RoundImage iconImg = (RoundImage) holder.itemIcon;
				if (!TextUtils.isEmpty(info.avatar)) {
					mImageLoader.displayImage(info.avatar,
							iconImg, mLoaderOptions);
				} else {
					iconImg.setImageResource(R.drawable.world_hot_list_img);
				}
				if (!TextUtils.isEmpty(info.name)) {
					holder.itemName.setText(info.name);
				}
			} else {
				holder.itemName.setText(recentInfo.getConversationTitle());
				// Removing pending message 10 before posting it again means a burst of rows
				// without info results in one delayed message 100 ms after the last such row.
				mHandler.removeMessages(10);
				mHandler.sendEmptyMessageDelayed(10, 100);
			}

			String draft = recentInfo.getDraft();
			StringBuilder msg = new StringBuilder();
			// A draft takes priority over the latest message and is shown with a draft prefix.
			if (TextUtils.isEmpty(draft)) {
				msg.append(getMessageContent(recentInfo.getConversationType(), msgContent,
						mUid));
			} else {
				msg.append("草稿：" + draft);
			}
			int count = recentInfo.getMentionedCount();
			if (count > 0) {
				StringBuilder str = new StringBuilder("[有人@我]");
				// Inserting the space and then the tag at index 0 puts the tag first. A body of
				// "hello" becomes "[有人@我] hello", and the color span covers only the 6 tag
				// characters.
				SpannableString spanStr = new SpannableString(msg.insert(0, " ").insert(0, str));
				// 设置字体颜色
				spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF5C9E")), 0, str.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				holder.itemContent.setText(spanStr);
			} else {
				holder.itemContent.setText(msg);
			}

			long sentTime = recentInfo.getSentTime();
			// sentTime is in milliseconds and is divided by 1000 for the date helper.
			holder.itemTime.setText(DateUtil.returnDateWithDayAndTime(sentTime / 1000));
			count = recentInfo.getUnreadMessageCount();
			if (count > 0) {
				String strCountString = String.valueOf(count);
				// Counts above 99 are capped in the badge, so 150 shows "99+", while a count of 0
				// hides it.
				if (count > 99) {
					strCountString = "99+";
				}
				holder.itemUnread.setVisibility(View.VISIBLE);
				holder.itemUnread.setText(strCountString);
			} else {
				holder.itemUnread.setVisibility(View.GONE);
			}
			// Both branches set a color because recycled rows would otherwise keep a pinned row's
			// tint.
			if (recentInfo.isTop()) {
				holder.itemParent.setBackgroundColor(Color.parseColor("#f0f7fa"));
			} else {
				holder.itemParent.setBackgroundColor(Color.WHITE);
			}
		}
	}

}
