/*
 * Flat message record that messageBuilder turns into a Rong IM Message wrapped in YxMessage. The
 * sender's role type and name are copied into the optional extra, which is serialized to JSON and
 * attached to the content before the message is built.
 */
package com.im.entity;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class TTMessage {
	public String msgId;
	public String msgUID;
	public long time;

	public int type;
	public String content;

	public String uid;
	public String name;
	public String nick;
	public String avatar;

	public String roletype;

	public YxMessage messageBuilder(String targetId, Conversation.ConversationType cType, YxMessageExtra extra) {
		// Uri.parse is given avatar directly, so avatar must be set before building.
		UserInfo user = new UserInfo(uid, nick, Uri.parse(avatar));
		if (extra != null) {
			// Mutates the caller's extra, so its role reflects this message's sender afterwards.
			extra.setRole(roletype, name);
		}
		String extraJson = extra == null ? null : extra.getJson();

		MessageContent msgContent;
		// 23: 图片消息
		if (type == 23) {
			// Type 23 builds an image message whose remote URI is the content string; every other
			// type becomes a text message with content as its text.
			msgContent = ImageMessage.obtain();
			((ImageMessage) msgContent).setExtra(extraJson);
			((ImageMessage) msgContent).setRemoteUri(Uri.parse(content));
		} else {
			msgContent = TextMessage.obtain(content);
			((TextMessage) msgContent).setExtra(extraJson);
		}
		msgContent.setUserInfo(user);

		Message msg = Message.obtain(targetId, cType, msgContent);
		// time is in seconds and the message expects milliseconds: 12 becomes 12000.
		msg.setSentTime(time * 1000);
		// Prefers msgUID as the message UId, falling back to msgId when msgUID is null or empty.
		if (TextUtils.isEmpty(msgUID)) {
			msg.setUId(msgId);
		} else {
			msg.setUId(msgUID);
		}
		return new YxMessage(msg);
	}
}
