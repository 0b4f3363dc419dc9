/*
 * Handles push-related broadcasts in three ways: it registers this device with the push server, it
 * unregisters it, and it turns incoming pass-through payloads into navigation, bus events or work
 * for NotiService. onReceive first chooses by intent action. Only intents with neither special
 * action fall through to the bundle's integer "action" code. Registration needs both the push
 * client id and the logged-in uid, so it is tried from two sides: when the login broadcast arrives
 * and when the client id is delivered, whichever finds both present. The client id is also kept in
 * shared preferences under GETUI_CLIENT_ID.
 */
package com.velrorix.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.im.NotiService;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.config.SharedPreferenceValues;
import com.velrorix.imservice.event.GetuiPushEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.newdevelop.event.AuthGloablEvent;
import com.velrorix.ui.activity.other.WebLoginActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	public static final Logger logger = Logger.getLogger(PushReceiver.class);

	/**
	 * 推送内容的Json Key
	 */
	private static final String FLAG_PUSH_CONTENT = "payload";
	/**
	 * 推送类型的Json Key
	 */
	private static final String FLAG_PUSH_TYPE = "t";
	/**
	 * 推送动作的Json Key
	 */
	private static final String FLAG_PUSH_ACTION = "a";
	/**
	 * 推送notification的Json Key
	 */
	private static final String FLAG_PUSH_NOTI = "notif";

    /**
     * 推送中扩展类型的Json Key
     */
    private static final String FLAG_PUSH_EX_TYPE = "type";

    /**
     * 推送中跳转到Web登陆页面中的链接的Json Key
     */
    private static final String FLAG_QR_LOGIN_URL = "url";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from the branches below, including a null intent action, reaches the empty
		// handler at the end, so onReceive does nothing past the step that threw.
		try {
			logger.d("PushReceiver: onReceive() action=" + intent.getAction());
			Bundle bundle = intent.getExtras();
			// 登录后向服务器注册推送
			if (intent.getAction().equals("com.velrorix.ui.activity.other.USER_ID")) {
				// This is the login broadcast. If the push client id hasn't been issued yet,
				// nothing is sent here, and the 10002 branch registers once the id arrives.
				String clientId = PushManager.getInstance().getClientid(context);
				String userId = LoginManager.getInstance().getLoginUid(context);
				if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userId)){
					logger.i("PushReceiver: register push with clientId(" + clientId + "), userId(" + userId + ")");
					registerPush(context, clientId, userId);
				}
			} else if (intent.getAction().equals("com.velrorix.gt.unregist")) {
				// The uid comes from the intent extra, not from LoginManager. A missing or empty
				// extra makes unregisterPush do nothing.
				String uid = intent.getStringExtra("FLAG_PUSH_UID");
				unregisterPush(context, uid);
			} else if (bundle != null) {
				// A bundle without an "action" int yields 0 and lands in default.
				switch (bundle.getInt("action")) {
					case 10001:
						// 获取透传数据
						byte[] payload = bundle.getByteArray(FLAG_PUSH_CONTENT);
						if (payload != null) {
							// Decoded with the platform default charset.
							String data = new String(payload);

							try {
								JSONObject jb = new JSONObject(data);
								// Only type "s" payloads are dispatched here. Other payloads go to
								// NotiService only when they carry a "notif" or "type" key; the
								// rest are only logged.
								if (jb.has(FLAG_PUSH_TYPE) && jb.getString(FLAG_PUSH_TYPE).equals("s")) {
									String action = jb.getString(FLAG_PUSH_ACTION);

									//点击推送消息，app回到前台
									SharedPreferenceUtils.saveBooleanDate(context, SharedPreferenceValues.HOME_KEY, false);

									// The home-key flag above is cleared for every type "s"
									// payload, "ma" included, before the action is matched.
									if(action.equals("ma")) {
										//无需处理
									}else if (action.equals("qrlogin")){
										//扫码登陆
										String url = jb.getString(FLAG_QR_LOGIN_URL);
										// Needs a "url" key. Without it getString throws
										// JSONException, which the inner catch logs.
										WebLoginActivity.openSelf(context,url);
									}else if (action.equals("UpdateOfficialPlot")){
										//剧情更新
										EventBus.getDefault().post(new AuthGloablEvent(AuthGloablEvent.Type.UPDETE_PLOT));
									}else if (action.equals("UpdateOfficialStory")){
										//成员信息更新
										EventBus.getDefault().post(new AuthGloablEvent(AuthGloablEvent.Type.UPDATE_MEMBER_INFO));
									}else if(action.equals("exitConfirmQrlogin")) {
										//网页登陆取消
										EventBus.getDefault().post(new GetuiPushEvent(GetuiPushEvent.Type.CANCEL_WEB_LOGIN));
									}else{
										// Other actions are "key:value" pairs split at the first
										// colon. For example, "s:42" gives key "s" and value "42",
										// and "u:a:b" gives "u" and "a:b". An action without a
										// colon makes substring(0, -1) throw
										// StringIndexOutOfBoundsException, which the JSONException
										// catch doesn't take, so it ends in the outer catch.
										String key = action.substring(0,action.indexOf(":"));
										String value = action.substring(action.indexOf(":")+1);
										// Unmatched keys, and "ufl", do nothing.
										switch (key){
											case "u"://用户
												IMUIHelper.openUserInfo(context,value);
												break;
											case "ufl":

												break;
											case "s"://故事详情
												IMUIHelper.openStoryDetailNew(context,value);
												// Only story-detail pushes record an analytics
												// event.
												MobclickAgent.onEvent(context, "push_su");
												break;
											case "SS":
												ZiXiDetailsActivity.openSelf(context,value, "");
												break;
											case "p"://帖子详情(进入评论页面)
												SquareCommentActivity.openSelf(context, "", value, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
												// Sets the shared comment manager's story flag to
												// false for the topic page just opened.
												SquareCommentManager.getInstance().setIsStory(false);
												break;
										}
									}
								} else if (jb.has(FLAG_PUSH_NOTI) || jb.has(FLAG_PUSH_EX_TYPE)) {
									// 交给通知服务处理透传消息
									Intent acceptIntent = new Intent(context, NotiService.class);
									// The raw JSON text, not the parsed object, is handed to the
									// service under FLAG_NOTI_PUSH.
									acceptIntent.putExtra("FLAG_NOTI_PUSH", data);
									context.startService(acceptIntent);
								}
							} catch (JSONException e){
								logger.e(e.toString());
							}
							// Logged after parsing whether or not parsing succeeded.
							logger.d("PushReceiver: got getui payload:" + data);
						}
						break;
					case 10002:
						// 获取ClientID(CID)
						// 将CID与当前用户关联后注册到服务器
						String clientId = bundle.getString("clientid");
						logger.d("PushReceiver: got getui clientId:" + clientId);

						String userId = LoginManager.getInstance().getLoginUid(context);
						// Saved before the emptiness check, so an empty id also overwrites the
						// stored one.
						SharedPreferenceUtils.saveStringData(context, SharedPreferenceValues.GETUI_CLIENT_ID, clientId);
						if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userId)){
							logger.i("PushReceiver: register push with clientId(" + clientId + "), userId(" + userId + ")");
							registerPush(context, clientId, String.valueOf(userId));
						}
						break;
					default:
						break;
				}

			}
		}catch (Exception e){

		}
	}

	/**
	 * Posts the client id, the uid, the device's ANDROID_ID and the fixed type "android"
	 * asynchronously. The outcome is only logged, so a failed registration is not retried here.
	 */
	private void registerPush(Context context, String clientId, String userId){
		OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
		params.addParams("client_id", clientId);
		params.addParams("user_id", userId);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		params.addParams("device_id", deviceId);
		params.addParams("device_type", "android");
		OkHttpClientManager.postAsy("https://push.app.example/register_push", params.getParams(), new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onResponse(String result) {
				logger.i("PushReceiver: register push successfully");
			}

			@Override
			public void onError(Request request, Exception e) {
				logger.e("PushReceiver: register push failed", e.getMessage());
			}
		});
	}

	/**
	 * Sends only the uid. Nothing is posted when it is null or empty, and the result is only
	 * logged.
	 */
	private void unregisterPush(Context context, String uid){
		if(!TextUtils.isEmpty(uid)){
			OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
			params.addParams("user_id", uid);
			OkHttpClientManager.postAsy("https://push.app.example/unregister_push", params.getParams(), new OkHttpClientManager.ResultCallback<String>(){
				@Override
				public void onResponse(String result) {
					logger.i("MySettingActivity: unregister push successfully");
				}

				@Override
				public void onError(Request request, Exception e) {
					logger.e("MySettingActivity: unregister push failed", e.getMessage());
				}
			});
		}
	}
}
