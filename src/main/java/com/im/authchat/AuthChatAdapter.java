/*
 * Backs a chat list view in which each row is a LayoutAuthChat showing one YxMessage. Callers
 * prepend older pages with addUpList and append single new messages with addDownList. They keep a
 * map from user id to avatar URL current with setNewAvatar and refreshAvatar. One map instance is
 * handed to every row the adapter creates, so later entries reach rows already built. getView
 * decides per row whether to show a timestamp by comparing its sent time with the previous
 * message's.
 */
package com.im.authchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.widget.ItemsClickInterface;
import com.im.widget.LayoutAuthChat;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthChatAdapter extends BaseAdapter {

	private Context mContext;
	private String mUserID;
	private List<YxMessage> mList;
	private ItemsClickInterface mListener;
	private String mType;
	/**
	 * Maps user id to portrait URL; the same object is passed to rows, so it is updated in place
	 * and never replaced.
	 */
	private HashMap<String, String> mMapAvatar;

	public AuthChatAdapter(Context ctx, String uid, ItemsClickInterface listenerInterface) {
		mList = new ArrayList<YxMessage>();
		mType = YxMessageExtra.TypeMsgContent[1];
		mMapAvatar = new HashMap<String, String>();
		mContext = ctx;
		mUserID = uid;
		mListener = listenerInterface;
	}

	public void clear() {
		mList.clear();
	}

	public void addUpList(List<YxMessage> list) {
		// Inserts the whole batch at index 0 and keeps its order, so older history appears above
		// what is already loaded.
		mList.addAll(0, list);
	}

	public void addDownList(YxMessage newMsg) {
		mList.add(newMsg);
	}

	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * Adds only a non-empty URL that no user already has; an existing entry for the same user is
	 * overwritten by a new URL.
	 */
	public void setNewAvatar(YxMessage message) {
		UserInfo user = message.getContent().getUserInfo();
		if (user != null && user.getPortraitUri() != null) {
			String newUrl = user.getPortraitUri().toString();
			if (!TextUtils.isEmpty(newUrl) && !mMapAvatar.containsValue(newUrl)) {
				mMapAvatar.put(user.getUserId(), newUrl);
			}
		}
	}

	/**
	 * Unlike setNewAvatar, this never overwrites a user already in the map; within the list, a
	 * later message's URL wins for the same new user.
	 */
	public void refreshAvatar(List<YxMessage> list) {
		HashMap<String, String> tempMap = new HashMap<String, String>();
		for (YxMessage message : list) {
			UserInfo user = message.getContent().getUserInfo();
			if (user != null && user.getPortraitUri() != null) {
				String newUrl = user.getPortraitUri().toString();
				if (!TextUtils.isEmpty(newUrl)) {
					if (!mMapAvatar.containsKey(user.getUserId())) {
						tempMap.put(user.getUserId(), newUrl);
					}
				}
			}
		}
		if (!tempMap.isEmpty()) {
			mMapAvatar.putAll(tempMap);
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutAuthChat itemView;
		// Only newly inflated rows get the listener and avatar map; recycled rows keep the ones
		// set when they were created.
		if (convertView == null) {
			itemView = new LayoutAuthChat(mContext);
			itemView.setIconClick(mListener, mMapAvatar);
		} else {
			itemView = (LayoutAuthChat) convertView;
		}
		// The first row always shows its time.
		boolean showtime = true;
		if (position > 0) {
			YxMessage msg = (YxMessage) mList.get(position);
			YxMessage lastMsg = (YxMessage) mList.get(position - 1);
			// 1000 * 30 * 3 = 90000 ms: a message sent 60 s after the previous hides its time, one
			// sent 120 s after shows it.
			if (msg.getSentTime() - lastMsg.getSentTime() <= 1000 * 30 * 3) {
				showtime = false;
			} else {
				showtime = true;
			}
		}
		itemView.setMessage(mList.get(position), mUserID, showtime);

		return itemView;
	}
}
