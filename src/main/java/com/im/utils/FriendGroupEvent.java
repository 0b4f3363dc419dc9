/*
 * An event object whose public mutable field holds one Event outcome.
 */
package com.im.utils;

public class FriendGroupEvent {
	public enum Event{UPDATE_SUCCESS, UPDATE_FAIL, REFRESH, GROUP_KICK}
	public Event event;
}
