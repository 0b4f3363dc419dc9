/*
 * Describes a friend application with its own applicant uid, nickname, portrait, status, message,
 * time and gender, all stored as strings. It overrides getUserId, getUserName and getUserAvatar so
 * that code written against ApplyEntity reads these fields instead of the parent's private ones.
 */
package com.velrorix.DB.entity;

/**
 * 好友申请信息实体类
 */
public class ApplyFriendEntity extends ApplyEntity{

	/**
	 * This uid shadows the parent's private uid. getUid and the overridden getUserId both read
	 * this field.
	 */
	private String uid;//申请者的uid
	private String nickname;//申请者的昵称
	private String portrait;//申请者的头像
	private String agree;//申请处理状态
	private String msgdata;//申请留言
	private String applyTime;//申请的时间
	private String gender;// 性别

	/**
	 * id must be non-null, because super unboxes it into a long and a null throws
	 * NullPointerException.
	 */
	public ApplyFriendEntity(Long id, String uid, String nickname,
			String portrait, String agree, String msgdata,
			String applyTime,String gender) {
		super(id);
		this.uid = uid;
		this.nickname = nickname;
		this.portrait = portrait;
		this.agree = agree;
		this.msgdata = msgdata;
		this.applyTime = applyTime;
		this.gender = gender;
	}

	public ApplyFriendEntity(Long id) {
		super(id);
	}

	public String getUid() {
		return uid;
	}

	@Override
	public String getUserId() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUserName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String getUserAvatar() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getMsgdata() {
		return msgdata;
	}

	public void setMsgdata(String msgdata) {
		this.msgdata = msgdata;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
