/*
 * Builds explicit Intents for the chat, group chat, family chat, role audit and apply screens and
 * starts them, attaching a conversation or apply id under ConstantValues keys. Methods without
 * FLAG_ACTIVITY_NEW_TASK need a Context that can start an activity in its own task, such as an
 * Activity, and the two Activity-typed ones start for a result.
 */
package com.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.im.entity.YxConversation;
import com.velrorix.ui.activity.chat.family.FamilyChatActivity;
import com.velrorix.ui.activity.home.ApplyDealActivity;
import com.velrorix.ui.activity.home.ApplyDoneActivity;
import com.velrorix.ui.activity.home.RoleAuditActivity;
import com.velrorix.ui.activity.newchat.ChatActivity;
import com.velrorix.ui.activity.newchat.GroupChatActivity;

public class ActLauncher {
	public static void openChatActivity(final Context ctx, final YxConversation conversation){
		Intent intent = new Intent(ctx,ChatActivity.class);
		// putExtra compiles only if YxConversation is Parcelable or Serializable, and the receiver
		// reads it back under FLAG_CONVERSATION.
		intent.putExtra(ConstantValues.FLAG_CONVERSATION, conversation);
		ctx.startActivity(intent);
	}
	public static void openGroupChatActivity(final Context ctx, final YxConversation conversation){
		Intent intent = new Intent(ctx,GroupChatActivity.class);
		intent.putExtra(ConstantValues.FLAG_CONVERSATION, conversation);
		ctx.startActivity(intent);
	}
	/**
	 * Unlike openGroupChatActivity, this sets FLAG_ACTIVITY_NEW_TASK so a non-Activity Context can
	 * call it, and it also passes the drama id, the group chat string and fromMain.
	 */
	public static void openGroupNewActivity(final Context ctx, final YxConversation conversation,
			final String dramaID, final String groupChat, final boolean fromMain){
		Intent intent = new Intent(ctx,GroupChatActivity.class);
		// setFlags replaces any existing flags rather than adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ConstantValues.FLAG_CONVERSATION, conversation);
		intent.putExtra(ConstantValues.FLAG_GROUP_DRAMAID, dramaID);
		intent.putExtra(ConstantValues.FLAG_GROUP_CHAT, groupChat);
		intent.putExtra(ConstantValues.FLAG_GROUP_MAIN, fromMain);
		ctx.startActivity(intent);
	}
	public static void openFamilyChatActivity(final Context ctx, final YxConversation conversation){
		Intent intent = new Intent(ctx,FamilyChatActivity.class);
		intent.putExtra(ConstantValues.FLAG_CONVERSATION, conversation);
		ctx.startActivity(intent);
	}
	
	/**
	 * The id goes under the literal key "AUDIT_ROLE_APPLY_ID", not a ConstantValues key, so
	 * RoleAuditActivity must read that exact string.
	 */
	public static void openRoleAuditActivity(final Activity context, final String applyid){
		Intent intent = new Intent(context,RoleAuditActivity.class);
		intent.putExtra("AUDIT_ROLE_APPLY_ID", applyid);
		// Request code 0 is shared with openApplyActivityForResult, so onActivityResult cannot
		// tell the two apart by code alone.
		context.startActivityForResult(intent, 0);
	}
	public static void openApplyActivityForResult(final Activity context, final String applyid){
		Intent intent = new Intent(context,ApplyDealActivity.class);
		intent.putExtra(ConstantValues.FLAG_APPLY_ID, applyid);
		context.startActivityForResult(intent, 0);
	}
	/**
	 * Opens the same screen as openApplyActivityForResult, but with no result and with the
	 * new-task flag for callers outside an Activity.
	 */
	public static void openApplyActivity(final Context context, final String applyid){
		Intent intent = new Intent(context,ApplyDealActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ConstantValues.FLAG_APPLY_ID, applyid);
		context.startActivity(intent);
	}
	/**
	 * Also passes type under FLAG_APPLY_TYPE.
	 */
	public static void openApplyDoneActivity(final Context context, final String applyid, final String type){
		Intent intent = new Intent(context,ApplyDoneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ConstantValues.FLAG_APPLY_ID, applyid);
		intent.putExtra(ConstantValues.FLAG_APPLY_TYPE, type);
		context.startActivity(intent);
	}
}
