/*
 * An event object holding a type, plus an optional payload object and message id.
 */
package com.im.utils;

public class RongEvents {

	public enum Type{RE_MSG_RECEIVED, RE_MSG_SHOW, RE_MSG_RECALL}
	public Type type;
	public Object object;
	public int msgId;
	
	 public RongEvents(Type t){
		 type = t;
	 }
}
