/*
 * An Android Handler that keeps the latest YxMessage per target id and posts the given what code
 * with that id as the message object; getFinalList later drains the cache.
 */
package com.im.plugins;

import android.os.Handler;
import android.text.TextUtils;

import com.im.entity.YxMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotiMsgHandler extends Handler {

	/**
	 * Keyed by target id, so a newer message for the same target overwrites the older one.
	 */
	private HashMap<String, YxMessage> mMsgCache;

	public NotiMsgHandler() {
		super();
		mMsgCache = new HashMap<String, YxMessage>();
	}
	
	public void putNewMessage(YxMessage msg, int what) {
		if (msg != null && !TextUtils.isEmpty(msg.getTargetId())) {
			synchronized (mMsgCache) {
				mMsgCache.put(msg.getTargetId(), msg);
			}
		}
		// A message with an empty target id is still posted, just not cached.
		if (msg != null) {
			obtainMessage(what, msg.getTargetId()).sendToTarget();
		}
	}
	
	public YxMessage getFinalMsg(String id){
		YxMessage msg = null;
		if(!mMsgCache.isEmpty()){
			msg = mMsgCache.get(id);
		}
		return msg;
	}
	
	public List<YxMessage> getFinalList(){
		List<YxMessage> list = null;
		// Copying and clearing happen under one lock, so a message put in between is not lost; an
		// empty cache returns null rather than an empty list.
		synchronized (mMsgCache) {
			if(!mMsgCache.isEmpty()){
				list = new ArrayList<YxMessage>();
				list.addAll(mMsgCache.values());
				mMsgCache.clear();
			}
		}
		return list;
	}
}
