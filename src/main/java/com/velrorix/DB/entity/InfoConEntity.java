/*
 * Holds one conversation row as public fields that InfoConDao reads and writes directly. The
 * constructor copies id into textGroup, and time is left at 0 until it is set afterwards.
 */
package com.velrorix.DB.entity;

import android.text.TextUtils;

public class InfoConEntity {
    public long _Id;
    public String id;
    public String name; // 名字
    public String avatar;// 头像地址
    public String relation;
    public int type; // 信息会话类型
    public String textGroup; // 文字交流群的gid
    public String dramaId; // 剧本id字段
    public String chatGroup; // 语音交流群gid

    /**
     * Not a constructor argument; InfoConDao fills it separately after constructing the entity.
     */
    public long time;

    public InfoConEntity(long _Id, String id, String name, String avatar, String relation, int type, String dramaId, String chatGroup) {
        this._Id = _Id;
        this.id = id;
        this.name = name;// 群名字，
        this.avatar = avatar;// 群头像url地址
        this.relation = relation;
        this.type = type;
        this.textGroup = id;
        this.dramaId = dramaId;
        this.chatGroup = chatGroup;
    }

    public boolean isFamilyType() {
        // A null relation gives false.
        return TextUtils.equals(relation, "family");
    }
}
