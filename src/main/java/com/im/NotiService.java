/*
 * Each start command is handled once, and then that start id is stopped, so no state outlives one
 * intent. onStartCommand acts on the first extra present, in the order message, push, cancel.
 * showMessage and showPush build the title, the text and the MainActivity intent. notify then adds
 * the user's sound and vibration settings and posts through the NotificationManager. Message
 * notifications share one id and are tagged with the conversation's target id, so each
 * conversation has a single entry that the next message replaces and that a cancel can remove on
 * its own.
 */
package com.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知栏消息: FLAG_NOTI_MESSAGE (a received YxMessage, from IMService) and FLAG_NOTI_PUSH (a push
 * payload, from PushReceiver) are shown, FLAG_NOTI_CANCEL (a target id) removes that
 * conversation's notification. A message opens MainActivity on the messages tab with
 * FLAG_NOTI_TYPE 0 (chats) or 1 (story groups); a push comes back as FLAG_NOTI_SHOW. Nothing is
 * shown in 勿扰 mode or for a muted conversation; sound and vibration follow the settings.
 */
public class NotiService extends Service {
	/**
	 * Shared by all conversations; the tag (the target id) tells their entries apart.
	 */
	private static final int NOTI_MESSAGE_ID = 100;
	/**
	 * Posted with a null tag, so each new push replaces the previous push notification.
	 */
	private static final int NOTI_PUSH_ID = 102;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("FLAG_NOTI_MESSAGE")) {
				showMessage((YxMessage) intent.getParcelableExtra("FLAG_NOTI_MESSAGE"));
			} else if (intent.hasExtra("FLAG_NOTI_PUSH")) {
				showPush(intent.getStringExtra("FLAG_NOTI_PUSH"));
			} else if (intent.hasExtra("FLAG_NOTI_CANCEL")) {
				getManager().cancel(intent.getStringExtra("FLAG_NOTI_CANCEL"), NOTI_MESSAGE_ID);
			}
		}
		// stopSelf(startId) rather than stopSelf(): if a later intent has already arrived, the
		// service keeps running until that one's id is stopped as well.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showMessage(YxMessage msg) {
		if (msg == null || isNoDisturb()
				|| ConversationManager.getInstance().isConverstaionMute(this, msg.getTargetId())) {
			return;
		}
		MessageContent content = msg.getContent();
		String text;
		if (content instanceof TextMessage) {
			// A welcome message (extra type TypeMsgContent[6]) carries a code word as its content,
			// which getNotiMsg turns into readable text; other text messages are shown as they
			// are.
			text = TextUtils.equals(msg.getExtraType(), YxMessageExtra.TypeMsgContent[6])
					? ConversationManager.getInstance().getNotiMsg((TextMessage) content,
					LoginManager.getInstance().getLoginUid(this))
					: ((TextMessage) content).getContent();
		} else if (content instanceof ImageMessage) {
			text = "[图片]";
		} else {
			// Any other content type gets no notification at all.
			return;
		}
		String sender = content.getUserInfo() == null ? "" : content.getUserInfo().getName();
		InfoConEntity info = InfoManager.getInstance().getConInfo(msg.getTargetId());
		// The title falls back from the cached conversation name to the sender's name, and then to
		// the app name.
		String title = info != null && !TextUtils.isEmpty(info.name) ? info.name : sender;
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.app_name);
		}
		// Only group messages get the sender prefixed: sender A with text "hi" gives "A: hi".
		// Private chats keep the bare text.
		if (msg.getConversationType() == Conversation.ConversationType.GROUP && !TextUtils.isEmpty(sender)) {
			text = sender + ": " + text;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("FLAG_NOTI_TYPE", msg.isChatType() ? 0 : 1);
		notify(msg.getTargetId(), NOTI_MESSAGE_ID, title, text, intent);
	}

	/**
	 * The payload's "notif" is the text; MainActivity hands the payload to IMApplication.showMessage.
	 */
	private void showPush(String data) {
		if (TextUtils.isEmpty(data) || isNoDisturb()) {
			return;
		}
		String text;
		try {
			// optString gives an empty string when "notif" is missing, and the fallback below
			// covers that case; a payload that is not JSON shows nothing.
			text = new JSONObject(data).optString("notif");
		} catch (JSONException e) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			text = "收到一条新消息";
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The whole payload travels with the intent, not just the text, so the activity can act on
		// it.
		intent.putExtra("FLAG_NOTI_SHOW", data);
		notify(null, NOTI_PUSH_ID, getString(R.string.app_name), text, intent);
	}

	private boolean isNoDisturb() {
		// True means do-not-disturb is on. This NOTIFICATION setting decides whether anything is
		// shown, while SOUND and VIBRATION in notify only change how it alerts.
		return LoginManager.getInstance().getUserSp(this).getCfg("Global", ConfigurationSp.CfgDimension.NOTIFICATION);
	}

	private void notify(String tag, int id, String title, String text, Intent intent) {
		ConfigurationSp sp = LoginManager.getInstance().getUserSp(this);
		// With both settings on, defaults is DEFAULT_SOUND | DEFAULT_VIBRATE; with both off it
		// stays 0 and the notification is silent and still.
		int defaults = 0;
		if (sp.getCfg("Global", ConfigurationSp.CfgDimension.SOUND)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sp.getCfg("Global", ConfigurationSp.CfgDimension.VIBRATION)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		// One request code per conversation, so each notification keeps its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, tag == null ? id : tag.hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.icon_push_btn);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setTicker(text);
		builder.setWhen(System.currentTimeMillis());
		// A tap removes the entry as well as opening MainActivity.
		builder.setAutoCancel(true);
		builder.setDefaults(defaults);
		builder.setContentIntent(pendingIntent);
		getManager().notify(tag, id, builder.build());
	}

	private NotificationManager getManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
