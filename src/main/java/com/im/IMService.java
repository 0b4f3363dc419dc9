/*
 * Keeps a sticky foreground service alive that connects the RongIM client with a stored or
 * passed-in token and turns client callbacks into EventBus events and main-thread Handler
 * messages. Incoming messages are forwarded to NotiService after a short delay unless a show event
 * cancels them, while being kicked off or banned runs a full logout. Network loss and channel loss
 * schedule retry messages, and each screen-off broadcast may schedule a local reminder
 * notification on certain days after the stored push day. All shared state lives on the main
 * thread through mHandler, which every callback funnels into.
 */
package com.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.basemng.PushHelper;
import com.im.entity.YxMessage;
import com.im.plugins.LocalPushHelper;
import com.im.utils.RongEvents;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;
import com.velrorix.utils.UpLogUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.message.RecallNotificationMessage;

import java.util.Calendar;

public class IMService extends Service {
	/**
	 * Last non-empty token passed to initConnect; message 1 retries with it, and it is blanked
	 * once the repeat count passes five so later retries do nothing.
	 */
	private String mRongToken;
	/**
	 * Counts initConnect calls that repeat the same token; onStartCommand resets it to zero after
	 * each start.
	 */
	private int mConnectTime = 0;
	private LoginManager mLoginManager;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mEventHelper = EventBus.getDefault();
		mEventHelper.register(this);
		mLoginManager = LoginManager.getInstance();
		addScreenListener();
		LoginManager.getInstance().initLoginManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEventHelper.unregister(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Message 0 starts IMInnerService half a second later.
		if (Build.VERSION.SDK_INT >= 18) {
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		// Returning START_STICKY means the system may restart the service with a null intent, so
		// the extra lookup below is guarded and falls back to the stored IM token.
		startForeground(65433, new Notification());
		String token = "";
		if (intent != null) {
			token = intent.getStringExtra("FLAG_IMSERVICE_TOKEN");
		}
		if (TextUtils.isEmpty(token)) {
			token = LoginManager.getInstance().getImToken();
		}
		initConnect(token);
		connectClient(token);
		mConnectTime = 0;
		return START_STICKY;
	}

	/**
	 * Registers the receive, status and recall listeners for a non-empty token. Only the first
	 * call with a token sets it, and repeats raise mConnectTime. Trace: after a start the count is
	 * 0, and six network-loss retries raise it to 6. Then mRongToken is cleared and listener
	 * registration stops.
	 */
	private void initConnect(String token) {
		if (!TextUtils.isEmpty(token)) {
			if (TextUtils.equals(mRongToken, token)) {
				mConnectTime++;
			} else {
				mRongToken = token;
			}
			if (mConnectTime > 5) {
				mRongToken = "";
			} else {
				RongIMClient.setOnReceiveMessageListener(
						new RongIMClient.OnReceiveMessageListener() {
							/**
							 * 接收消息的监听器.
							 *
							 * @param message 接收到的消息的实体.
							 * @param left    剩余未拉取消息数目.
							 */
							@Override
							public boolean onReceived(io.rong.imlib.model.Message message, int left) {
								// Notification is delayed 300 ms so an RE_MSG_SHOW event arriving
								// meanwhile can remove it in onEventMainThread; the event below is
								// posted immediately either way.
								mHandler.sendMessageDelayed(mHandler
										.obtainMessage(MSG_SHOW_NOTI,
												new YxMessage(message)), 300);
								RongEvents event = new RongEvents(
										RongEvents.Type.RE_MSG_RECEIVED);
								event.object = new YxMessage(message);
								mEventHelper.post(event);
								return false;
							}
						});
				RongIMClient
						.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
							@Override
							public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus
														  connectionStatus) {
								if (connectionStatus.equals(RongIMClient.ConnectionStatusListener
										.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
									mHandler.obtainMessage(3, "该账号已经在其他设备登录！")
											.sendToTarget();
								} else if (connectionStatus
										.equals(RongIMClient.ConnectionStatusListener
												.ConnectionStatus.NETWORK_UNAVAILABLE)) {
									// Network loss retries initConnect with the saved token after
									// 500 ms.
									mHandler.sendEmptyMessageDelayed(1, 500);
								}
							}
						});
				RongIMClient
						.setRecallMessageListener(new RongIMClient
								.RecallMessageListener() {
							@Override
							public void onMessageRecalled(
									int messageId,
									RecallNotificationMessage recallNotificationMessage) {
								RongEvents event = new RongEvents(
										RongEvents.Type.RE_MSG_RECALL);
								event.msgId = messageId;
								event.object = recallNotificationMessage;
								EventBus.getDefault().post(event);
							}
						});

			}
		}
	}

	private static final int MSG_SHOW_NOTI = 2;
	private static final int MSG_LOGOUT = 3;
	private static final int MSG_SHOW_NOTIFYBAR = 40;
	/**
	 * Created during field initialisation, so it runs on the thread that built the service, and
	 * all UI and logout work below happens there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Intent innerIntent = new Intent(IMService.this, IMInnerService.class);
					startService(innerIntent);
					break;
				case 1:
					initConnect(mRongToken);
					break;
				case MSG_SHOW_NOTI:
					if (msg.obj != null && msg.obj instanceof YxMessage) {
						Intent intent = new Intent(IMService.this, NotiService.class);
						intent.putExtra("FLAG_NOTI_MESSAGE", (YxMessage) msg.obj);
						startService(intent);
					}
					break;
				case MSG_LOGOUT:
					// Logout runs only when a message text is attached, which both senders supply;
					// the push unregister reads the login uid before setLogout runs.
					if (msg.obj != null) {
						UMUtils.markUserLogout();
						LoginManager mLoginMgr = LoginManager.getInstance();
						PushHelper.sendPushUnregister(getApplicationContext(), mLoginMgr
								.getLoginUid(getApplicationContext()));
						mLoginMgr.setLogout();
						InfoManager.getInstance().handleLogout();
						UserInfoModel.getInstance().handleLogout();
						ConversationManager.getInstance().onLoginOut();
						CommentsManager.getInstance().onLoginOut();
						NoticeManager.getInstance().onLoginOut();
						IMUIHelper.openLoginActivity(getApplicationContext());
						Toast.makeText(getApplicationContext(), msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
						mEventHelper.post(LoginEvent.Login_Other_Kick);
					}
					break;
				// Reconnect on channel loss, skipped when no IM token is stored.
				case 4: {
					String token = LoginManager.getInstance().getImToken();
					if (!TextUtils.isEmpty(token)) {
						connectClient(token);
					}
					break;
				}
				case 30: {
					UpLogUtil upLogUtil = new UpLogUtil();
					upLogUtil.upLoadLogs();
					upLogUtil.checkLogDir();
					break;
				}
				// arg1 holds the days since the stored push day; nothing is shown unless
				// setPushDay accepts it. The first character of the push text picks the type and
				// the rest is the text. Example: "2-abc-Hello" splits into three parts, so the
				// alert reads "Hello" and "abc" is passed as the drama id; type "1" only adds
				// FLAG_PUSH_TYPE 2.
				case MSG_SHOW_NOTIFYBAR: {
					int day = msg.arg1;
					if (mLoginManager.setPushDay(day)) {
						LocalPushHelper helper = new LocalPushHelper();
						int index = helper.getPushIndex(mLoginManager.getLoginUid
								(getApplicationContext()), day);
						helper.setEvent(getApplicationContext(), "push_", index);
						String pushStr = helper.getPushMsg(index);
						if (!TextUtils.isEmpty(pushStr)) {
							String type = pushStr.substring(0, 1);
							Intent notifyIntent = new Intent(getApplicationContext(), MainActivity.class);
							String alertmsg = pushStr.substring(1);
							notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notifyIntent.putExtra("FLAG_PUSH_INDEX", index);
							switch (type) {
								case "1":
									notifyIntent.putExtra("FLAG_PUSH_TYPE", 2);
									break;
								case "2":
									String[] ss = pushStr.split("-");
									if (ss.length == 3) {
										alertmsg = ss[2];
										notifyIntent.putExtra("FLAG_GROUP_DRAMAID", ss[1]);
									}
									break;
								default:
									break;
							}
							showInNotificationBar(alertmsg, notifyIntent);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Connects with the given token; onTokenIncorrect is ignored, so a bad token produces no retry
	 * or logout.
	 */
	public void connectClient(String token) {
		RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
			}

			@Override
			public void onSuccess(String userid) {
				UMUtils.markUserLogin("rc", userid);
				// Login_Success is posted only when the connected id matches the app's logged-in
				// uid; the log upload (message 30) is queued a minute later on every success.
				if (TextUtils.equals(userid, LoginManager.getInstance().getLoginUid
						(getApplicationContext()))) {
					mEventHelper.post(LoginEvent.Login_Success);
				}
				mHandler.sendEmptyMessageDelayed(30, 60000);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// A blocked user is logged out only if someone is logged in; any other error
				// replaces a pending retry with a new one 500 ms out, so repeated errors do not
				// stack retries.
				if (errorCode == RongIMClient.ErrorCode.RC_CONN_USER_BLOCKED) {
					if (!TextUtils.isEmpty(LoginManager.getInstance().getLoginUid
							(getApplicationContext()))) {
						mHandler.obtainMessage(MSG_LOGOUT, "您已经被禁言,请联系客服")
								.sendToTarget();
					}
				} else {
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 500);
				}
			}
		});
	}

	private EventBus mEventHelper;

	/**
	 * Cancels any pending delayed notification when a message is already being shown.
	 */
	public void onEventMainThread(RongEvents event) {
		switch (event.type) {
			case RE_MSG_SHOW:
				mHandler.removeMessages(MSG_SHOW_NOTI);
				break;
			default:
				break;
		}
	}

	public void onEventMainThread(LoginEvent loginEvent) {
		switch (loginEvent) {
			case Channel_Lost:
				mHandler.sendEmptyMessage(4);
				break;
			default:
				break;
		}
	}

	/**
	 * Only screen-off broadcasts are received.
	 */
	private void addScreenListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenListener, filter);
	}

	private BroadcastReceiver mScreenListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// m is the day-of-year difference from the stored push day; reminders fire only at 1,
			// 2, 6, 13 or 29 days.
			int day = mLoginManager.getPushDay();
			int m = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - day;
			if (m == 1 || m == 2 || m == 6 || m == 13 || m == 29) {
				Calendar calendar = Calendar.getInstance();
				mHandler.removeMessages(4);
				//为了获取准确的当前小时数,使用24小时制
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				// Before 21:00 the delay runs to 21:00. Example: at 14:30 it is (6*60 + 30) = 390
				// minutes; from 21:00 onward the reminder is sent at once.
				if (h < 21) {
					mHandler.sendMessageDelayed(mHandler
							.obtainMessage(MSG_SHOW_NOTIFYBAR, m, 0), ((20 - h) * 60 +
							(60 - min)) * 60 * 1000);
				} else {
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_SHOW_NOTIFYBAR, m, 0));
				}
			}
		}
	};

	/**
	 * 通知栏提醒
	 */
	private void showInNotificationBar(String message, Intent intent) {
		// Uses a fixed id 101 for both the PendingIntent request code and the notification, so a
		// new reminder replaces the previous one and FLAG_UPDATE_CURRENT swaps in the new intent
		// extras.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentText(message);
		notificationBuilder.setSmallIcon(R.drawable.icon_push_btn);
		notificationBuilder.setTicker(message);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R
				.drawable.ic_launcher));
		int notifyId = 101;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId,
				notification);
	}
}
