/*
 * JSON payload attached to IM message content as its extra, holding a type tag, group id, sender
 * role, NPC flag and welcome entrant fields. getJson serializes it with Gson and obtain parses it
 * back, so the private field names are the JSON keys.
 */
package com.im.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

public class YxMessageExtra {
    /**
     * 消息内容类型
     */
    public static String[] TypeMsgContent = {"text", "chat", "officialPlot", "officialText", "officialChat", "family", "welcome"};

    /**
     * 消息标识：对消息内容详情的描述
     */
    private String type = "chat";
    /**
     * 群聊ID
     */
    private String chatGroupId = "";
    /**
     * 消息发送者的角色信息
     */
    private DramaRole role;
    /**
     * NPC授权标识："1" 表示已授权
     */
    private String isnpc = "0";
    /**
     * 欢迎消息中新成员的信息
     */
    private String entrants_uid = "";
    private String entrants_name = "";

    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this, YxMessageExtra.class);
    }

    /**
     * A null, empty or type-less input, or one Gson fails to parse, gives a fresh default object.
     */
    public static YxMessageExtra obtain(String data) {
        Gson gson = new Gson();
        YxMessageExtra extra;
        // The contains check is a plain substring test, so any text with "type" anywhere, even
        // inside a value, goes to Gson.
        if (TextUtils.isEmpty(data) || !data.contains("type"))
            extra = new YxMessageExtra();
        else {
            try {
                // Keys missing from the JSON keep their field defaults, since Gson builds the
                // object with the no-arg constructor.
                extra = gson.fromJson(data, YxMessageExtra.class);
            } catch (Exception e) {
                extra = new YxMessageExtra();
            }
        }
        return extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String data) {
        type = data;
    }

    public String getRoleType() {
        // Role getters return "" rather than null when no role is set; fields inside an existing
        // role may still be null.
        return (role == null) ? "" : role.type;
    }

    public String getRoleTitle() {
        return (role == null) ? "" : role.title;
    }

    public void setRole(String type, String title) {
        // Creates the role on first use; setAuthAvatar does the same, so either setter can run
        // first without losing the other's fields.
        if (role == null) role = new DramaRole();
        role.type = type;
        role.title = title;
    }

    public String getAuthAvatar() {
        return (role == null) ? "" : role.avatar;
    }

    public void setAuthAvatar(String data) {
        if (role == null) role = new DramaRole();
        role.avatar = data;
    }

    public boolean isAuthNpc() {
        // Only "1" counts as authorized; the default "0" and null do not.
        return TextUtils.equals(isnpc, "1");
    }

    public void setAuthNpc(String data) {
        isnpc = data;
    }

    public void setWelcomeData(String uid, String nick) {
        // Sets both entrant fields at once; YxMessage treats messages tagged "welcome" with the
        // text "family" as chat.
        entrants_uid = uid;
        entrants_name = nick;
    }

    public String getWelcomeUid() {
        return entrants_uid;
    }

    public String getWelcomeName() {
        return entrants_name;
    }

    public void setGroupId(String data) {
        chatGroupId = data;
    }

    public String getGroupId() {
        return chatGroupId;
    }
}
