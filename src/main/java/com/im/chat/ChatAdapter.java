/*
 * Binds chat messages to reusable LayoutItemChat rows. For each row it decides whether to show a
 * timestamp and a mention highlight. Avatar URLs keyed by user id are collected into one map,
 * which is handed to each newly created row. getView also records the lowest and highest positions
 * it has bound, and isPositionShow and isListShow read them.
 */
package com.im.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.im.basemng.LoginManager;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.widget.ItemsClickInterface;
import com.im.widget.LayoutItemChat;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private Context mContext;
	private List<YxMessage> mList;
	private String mUserID;
	private String mType=YxMessageExtra.TypeMsgContent[1];
	private ItemsClickInterface mListener;
	
	private HashMap<String,String> mMapAvatar=new HashMap<>();
	
	private int mFirstPosition = -1;
	private int mLastPosition = -1;
	
	private YxMessage mMentionMsg;
	
	public ChatAdapter(Context ctx,ArrayList<YxMessage> l,ItemsClickInterface listener){
		mContext = ctx;
		mList = l;
		mUserID = LoginManager.getInstance().getLoginUid(mContext);
		mListener = listener;
	}
	
	public void setNewAvatar(UserInfo userinfo) {
		if(userinfo!=null && userinfo.getPortraitUri()!=null){
			String newUrl=userinfo.getPortraitUri().toString();
			if(!TextUtils.isEmpty(newUrl)){
				// A URL already stored for any user is skipped; otherwise this user's entry is
				// added or replaced.
				if(!mMapAvatar.containsValue(newUrl)){
					mMapAvatar.put(userinfo.getUserId(), userinfo.getPortraitUri().toString());
				}
			}
		}
	}
	
	public void setMentionMsg(YxMessage msg){
		mMentionMsg=msg;
	}
	
	public boolean hasMentionMsg(){
		return mMentionMsg!=null;
	}
	
	public void refreshAvatar(List<YxMessage> list) {
		HashMap<String,String> tempMap=new HashMap<>();
		for (YxMessage message:list) {
			UserInfo userinfo = message.getContent().getUserInfo();
			if(userinfo != null && userinfo.getPortraitUri() != null){
				// Users already in the map are left unchanged, so this only adds avatars for new
				// user ids.
				if(!mMapAvatar.containsKey(userinfo.getUserId())){
					tempMap.put(userinfo.getUserId(), userinfo.getPortraitUri().toString());
				}
			}
		}	
		if(!tempMap.isEmpty()){
			mMapAvatar.putAll(tempMap);
		}
	}
	
	/**
	 * Only rows created after this call get the new type, because getView passes mType only when
	 * convertView is null.
	 */
	public void setType(String type){
		mType=type;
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
		LayoutItemChat itemView = null;
		if(null == convertView){
			itemView = new LayoutItemChat(mContext);
			itemView.setType(mType,mListener,mMapAvatar);
		}else{
			itemView = (LayoutItemChat) convertView;
		}
		boolean showtime=true;
		// The first row always shows its time. A later row shows it only when its gap from the
		// previous message exceeds 90 * 1000, so 120000 shows it and 90000 does not.
		if (position > 0) {
			long diff = mList.get(position).getSentTime()
					- mList.get(position - 1).getSentTime();
			if (diff > 90 * 1000) {
				showtime = true;
			} else {
				showtime = false;
			}
		}
		if (mMentionMsg==null) {
			itemView.setMention(false);
		}else {
			itemView.setMention(mMentionMsg.equals(mList.get(position)));
		}
		itemView.setMessage(mList.get(position),mUserID, showtime);
		itemView.setTag(position);
		
		// -1 means nothing has been bound yet; afterwards the range only widens and is never
		// reset.
		if(position < mFirstPosition || mFirstPosition == -1){
			mFirstPosition = position;
		}
		if(position > mLastPosition || mLastPosition == -1){
			mLastPosition = position;
		}
		return itemView;
	}
	
	public boolean isPositionShow(int pos){
		return pos >= mFirstPosition && pos <= mLastPosition;
	}
	
	public boolean isListShow(){
		// This is true once getView has bound at least one position.
		return mFirstPosition != -1 && mFirstPosition <= mLastPosition;
	}
}
