/*
 * Holds the RongIMClient singleton and one Handler observer; addRongMessage, getMsgCount and
 * onLoginOut are no-op defaults, and the count is always 0.
 */
package com.im.model;

import android.os.Handler;

import com.im.entity.YxMessage;

import io.rong.imlib.RongIMClient;

public class ManagerModel {

	protected RongIMClient mImClient;
	protected Handler mObserver;

	public ManagerModel() {
		mImClient = RongIMClient.getInstance();
	}

	/**
	 * Only one observer is kept, so a new call replaces the previous one.
	 */
	public void addOb(Handler listener) {
		mObserver = listener;
	}

	public void removeOb(Handler listener) {
		// Clears only when the same Handler is passed, so a stale removal leaves a newer observer
		// in place.
		if (mObserver == listener) mObserver = null;
	}
	
	public void addRongMessage(final YxMessage msg){
	}
	
	public int getMsgCount(){
		return 0;
	}
	
	public void onLoginOut(){
	}
}
