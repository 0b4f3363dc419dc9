/*
 * Holds the shared fields of an application record behind getters, with only id, uid, status and
 * type settable. Subclasses override getUserId, getUserName and getUserAvatar to return fields of
 * their own. Two records are equal when both id and type match, and a record also equals the
 * string form of its id.
 */
package com.velrorix.DB.entity;

import android.text.TextUtils;

public class ApplyEntity {
	private Long id;
	private String nick;
	private String avatar;
	private String uid;
	private String status;
	private String type;
	private String dramaName;
	private String dramaId;
	private String role;
	private String category;
	private String sex;
	private String familyId;
	private String familyName;
	private int time;
	private int ownerInvite; // 1为 创建者邀请，

	/**
	 * Takes a primitive long, so a Long argument is unboxed and a null throws
	 * NullPointerException.
	 */
	ApplyEntity(long entityId) {
		this.id = entityId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return nick;
	}

	public String getUserId() {
		return uid;
	}

	public void setUserId(String userId) {
		this.uid = userId;
	}

	public String getUserAvatar() {
		return avatar;
	}

	public int getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getDramaName() {
		return dramaName;
	}

	public String getDramaId() {
		return dramaId;
	}

	public String getRole() {
		return role;
	}

	public String getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getCategory() {
		return category;
	}

	public String getSex() {
		// Any value other than "0", including null, gives the second label.
		return TextUtils.equals(sex, "0") ? "女" : "男";
	}

	public boolean getFromCreator() {
		return ownerInvite == 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof ApplyEntity) {
			// The other record's id and this record's type must be non-null, or the comparison
			// throws NullPointerException.
			return ((ApplyEntity) obj).getId().equals(getId()) && this.getType().equals(((ApplyEntity) obj).getType());
		} else if (obj instanceof String) {
			// A record with id 42 equals the string "42"; with a null id, the string form is
			// "null".
			return TextUtils.equals(obj.toString(), "" + getId());
		} else {
			return super.equals(obj);
		}
	}
}
