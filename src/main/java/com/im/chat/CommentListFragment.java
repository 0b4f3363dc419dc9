/*
 * Shows the comment notices held by a comments manager as a list, where each row renders who
 * commented, a sentence built from the notice and topic type, the time and an avatar. A tap opens
 * the matching floor or feed screen and then reports the notice to the manager as opened. A long
 * press asks for confirmation before the manager removes the notice. The fragment, its adapter and
 * the manager all work on the list obtained in newInstance, so the fragment must be built there
 * for mConList to be set before onCreate.
 */
package com.im.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.basemng.CommentsManager;
import com.im.layouts.ItemsAdapter;
import com.im.layouts.ItemsFragment;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.customview.NotiHeadImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;

import java.util.List;

public class CommentListFragment extends ItemsFragment<SquareNoticeEntity> {
	public static CommentListFragment newInstance(CommentsManager comsMng) {
		CommentListFragment fragment = new CommentListFragment();
		// Keeps the manager itself, which click handlers later cast back to CommentsManager for
		// openComment and removeEntity.
		fragment.mDataManager = comsMng;
		// Stores whatever list getCommentList returns without copying it here, so the adapter
		// renders that same list object.
		fragment.mConList = comsMng.getCommentList();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("comment", "list" + mConList.size());
		mEmptyText = R.drawable.ic_comment_none;
		setAdapter(new CommentListAdapter(getActivity(), mConList));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the data, such as an extra footer row, are ignored.
		if (position < mConList.size()) {
			SquareNoticeEntity oneComment = mConList.get(position);
			// topicType is a numeric string, and a non-numeric value throws here. Values other
			// than 0 to 3 open nothing but still mark the notice as opened below.
			switch (Integer.valueOf(oneComment.getTopicType())) {
				case 0:
				case 1:
					IMUIHelper.openResponseFloorActivity(getActivity(),
							SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY, oneComment.getTopicId(), oneComment.getCommentId());
					SquareCommentManager.getInstance().setIsStory(true);
					break;
				case 2:
					IMUIHelper.openResponseFloorActivity(getActivity(),
							SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC, oneComment.getTopicId(), oneComment.getCommentId());
					SquareCommentManager.getInstance().setIsStory(false);
					break;
				// Type 3 opens a feed by text id instead of a floor, and leaves the story flag
				// unchanged.
				case 3:
					IMUIHelper.openFeedActivity(getActivity(), oneComment.getTopicId(), oneComment.getTextId());
					break;

			}

			((CommentsManager) mDataManager).openComment(oneComment);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Declared final so the positive-button listener can capture it.
		final SquareNoticeEntity tempEntity = mConList.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle(tempEntity.getName() + "的评论");
		builder.setMessage("删除消息")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			// Only the confirm button acts, and cancel or a touch outside simply dismisses the
			// dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((CommentsManager) mDataManager).removeEntity(tempEntity);
			}
		});
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// Returning true consumes the long press.
		return true;
	}

	class CommentListAdapter extends ItemsAdapter<SquareNoticeEntity> {
		public CommentListAdapter(Context context, List<SquareNoticeEntity> conList) {
			super(context, R.layout.tt_item_chat_single_x, conList);
		}

		@Override
		protected ItemHolder makeView(View cvg) {
			ItemHolder holder;
			// A recycled row already carries its holder as a tag. A new row is bound once, and the
			// relation and unread views are hidden for good because comment rows never use them.
			if (cvg.getTag() == null) {
				holder = new ItemHolder();
				holder.itemParent = cvg;
				holder.itemIcon = cvg.findViewById(R.id.messageImg);
				holder.itemRelation = (TextView) cvg.findViewById(R.id.shop_realation);
				holder.itemRelation.setVisibility(View.GONE);
				holder.itemName = (TextView) cvg.findViewById(R.id.shop_name);
				holder.itemContent = (TextView) cvg.findViewById(R.id.message_body);
				holder.itemUnread = (TextView) cvg.findViewById(R.id.message_count_notify);
				holder.itemUnread.setVisibility(View.GONE);
				holder.itemTime = (TextView) cvg.findViewById(R.id.message_time);
				cvg.setTag(holder);
			} else {
				holder = (ItemHolder) cvg.getTag();
			}
			return holder;
		}

		@Override
		protected void renderView(int position, ItemHolder holder) {
			SquareNoticeEntity oneComment = mConList.get(position);
			// The background is reset on every bind because rows are recycled.
			holder.itemParent.setBackgroundColor(getResources().getColor(R.color.white));
			if (oneComment.getIsRead()) {
				holder.itemContent.setTextColor(getResources().getColor(R.color.color_top_selected));
			} else {
				holder.itemContent.setTextColor(getResources().getColor(R.color.pink));
			}
			// A remark name, when set, is shown before the original name, so remark "Amy" and name
			// "amy01" show as "Amy(amy01)".
			String realName = mRemarkNameManager.getNickNameByUserId(oneComment.getUid());
			if (TextUtils.isEmpty(realName)) {
				holder.itemName.setText(oneComment.getName());
			} else {
				holder.itemName.setText(realName + "(" + oneComment.getName() + ")");
			}

			holder.itemTime.setText(DateUtil.getDateWithOutYear(Integer.valueOf(oneComment.getDatetime())));
			holder.itemContent.setText(getCommentType(oneComment));
			NotiHeadImage iconImg = (NotiHeadImage) holder.itemIcon;
			iconImg.loadImage(oneComment.getPortrait());
		}

		/**
		 * Picks a template by notice type ("0" direct comment, "1" reply) and topic type, then
		 * fills %s with the topic name. For example, type "1", topic type 2 and topic "X" give the
		 * reply-in-topic text with 《X》. Type "2" returns a fixed text without the topic. Any other
		 * combination leaves the template empty, so the row shows an empty string.
		 */
		private String getCommentType(SquareNoticeEntity oneComment) {
			String commentType = "";
			if (oneComment.getType().equals("0")) { // 直接评论
				switch (Integer.valueOf(oneComment.getTopicType())) {
					case 0:
						commentType = "评论了你的剧 《%s》";
						break;
					case 1:
						commentType = "评论了你的自戏 《%s》";
						break;
					case 2:
						commentType = "评论了你的话题 《%s》";
						break;
					case 3:
						commentType = "评论了你的话题 《%s》";
						break;
				}
			} else if (oneComment.getType().equals("1")) {
				switch (Integer.valueOf(oneComment.getTopicType())) {
					case 0:
						commentType = "回复了你在剧《%s》的评论";
						break;
					case 1:
						commentType = "回复了你在自戏《%s》的评论";
						break;
					case 2:
						commentType = "回复了你在话题《%s》的评论";
						break;
					case 3:
						commentType = "回复了你的评论 《%s》";
						break;
				}
			} else if (oneComment.getType().equals("2")) {
				/* 评论的回复 */
				return "回复了你的评论";
			}
			return String.format(commentType, oneComment.getTopicName());
		}

	}

}
