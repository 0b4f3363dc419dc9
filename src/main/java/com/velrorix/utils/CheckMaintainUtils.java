/*
 * Wraps three separate GET requests made through ClientManager. Each reply arrives in an anonymous
 * ClientResponse, and all UI work is moved to the main thread through one shared Handler. The
 * status check reduces the reply to one of three states and passes it to deliver. deliver either
 * calls the caller's CheckCallBack or, without one, opens the maintenance screen itself. mTime is
 * the only state shared between calls: the status check writes it and solveServerUnavailable reads
 * it, so a check must report maintenance before the screen gets an end time. The reward and level
 * requests show a dialog on the given activity unless it is finishing, and stay silent on failure.
 */
package com.velrorix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.ui.activity.other.ServerRemainActivity;
import com.velrorix.ui.dialogs.LoginDialog;
import com.velrorix.ui.dialogs.UpgradeDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Server maintenance check and the notices of the home screen.
 * <ul>
 * <li>GET http://api.example/api/v3/server/status answers
 * {"result":"200","status":"available"|"maintain","time":"<when maintenance ends>"}.</li>
 * <li>GET http://api.example/api/v3/user/login/reward?uid=UID answers
 * {"result":"200","exp":"<experience got for today's login, "0" when already given>",
 * "login7":"<days logged in of 7>","login21":"<days of 21>"}.</li>
 * <li>GET http://api.example/api/v2/user/UID/cospa answers the user's cartoon info
 * (UserInfoModel.InfoType); its level tells whether a level-up is still to be alerted.</li>
 * </ul>
 */
public class CheckMaintainUtils {
    /**
     * Private codes passed from the response handlers to deliver.
     */
    private static final int AVAILABLE = 0;
    private static final int UNAVAILABLE = 1;
    private static final int ERROR = 2;
    /**
     * Bound to the main looper whatever thread creates this object, so every posted task runs on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When the maintenance found by the last check ends, as the server words it.
     */
    private String mTime;

    public interface CheckCallBack {
        void serverAvailable();

        void serverUnavailable();

        void serverError();
    }

    /**
     * The outcome reaches callBack on the main thread. Without a callBack, maintenance opens the
     * notice screen itself.
     */
    public void checkServerStatus(final Context context, final CheckCallBack callBack) {
        ClientManager.getInstance().get("http://api.example/api/v3/server/status", new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String body) {
                // Starts as ERROR so any reply other than result "200" with status "available" or
                // "maintain" counts as an error, including an unknown status.
                int state = ERROR;
                try {
                    JSONObject json = new JSONObject(body);
                    if ("200".equals(json.optString("result"))) {
                        String status = json.optString("status");
                        if ("available".equals(status)) {
                            state = AVAILABLE;
                        } else if ("maintain".equals(status)) {
                            // Stored before deliver posts, so solveServerUnavailable called from
                            // the callback sees this check's end time.
                            mTime = json.optString("time");
                            state = UNAVAILABLE;
                        }
                    }
                } catch (JSONException e) {
                    state = ERROR;
                }
                deliver(context, callBack, state);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                // Network failure and server error codes both map to ERROR.
                deliver(context, callBack, ERROR);
            }

            @Override
            public void onError(int errorCode, String msg) {
                deliver(context, callBack, ERROR);
            }
        });
    }

    private void deliver(final Context context, final CheckCallBack callBack, final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without a callback only maintenance has any effect; availability and errors are
                // dropped.
                if (callBack == null) {
                    if (state == UNAVAILABLE) {
                        solveServerUnavailable(context);
                    }
                } else if (state == AVAILABLE) {
                    callBack.serverAvailable();
                } else if (state == UNAVAILABLE) {
                    callBack.serverUnavailable();
                } else {
                    callBack.serverError();
                }
            }
        });
    }

    /**
     * Opens the maintenance notice with the end time of the last check.
     */
    public void solveServerUnavailable(Context context) {
        Intent intent = new Intent(context, ServerRemainActivity.class);
        // Null when no check in this object has reported maintenance yet.
        intent.putExtra("TIME", mTime);
        // A non-Activity context, such as the application, needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void solveServerError(Context context) {
        // Shows a short toast only; retrying is left to the caller.
        Toast.makeText(context, "服务器连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows today's login reward once the server grants one.
     */
    public void showLoginDialog(final Activity act) {
        // The uid of the logged-in user is appended to the query as is.
        String url = "http://api.example/api/v3/user/login/reward?uid=" + LoginManager.getInstance().getLoginUid(act);
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    final String exp = json.optString("exp");
                    // A non-200 result, a missing exp or an exp of "0" means no reward today, so
                    // nothing is shown.
                    if (!"200".equals(json.optString("result")) || TextUtils.isEmpty(exp) || "0".equals(exp)) {
                        return;
                    }
                    final String login7 = json.optString("login7");
                    final String login21 = json.optString("login21");
                    // The fields are parsed on the response thread; only the dialog work is posted
                    // to the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A finishing activity gets no dialog, because the reply can arrive
                            // after the user has left the screen.
                            if (!act.isFinishing()) {
                                LoginDialog dialog = new LoginDialog(act);
                                dialog.setParams(exp, login7, login21);
                                dialog.show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A malformed reply is only logged.
                    Logger.getLogger(CheckMaintainUtils.class).e(e.toString());
                }
            }

            // Network and server errors are ignored, and the reward dialog simply does not appear.
            @Override
            public void onFailed(Request request, IOException e) {
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }

    /**
     * Asks for the user's cartoon level and shows the level-up dialog when it is not alerted yet.
     */
    public void requestCartoonLevel(final Activity act) {
        // String.format puts the uid into the path segment.
        String url = String.format("http://api.example/api/v2/user/%s/cospa", LoginManager.getInstance().getLoginUid(act));
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<UserInfoModel.InfoType>() {
            @Override
            public Type getType() {
                return UserInfoModel.InfoType.class;
            }

            @Override
            public void onSucess(final UserInfoModel.InfoType info) {
                // No dialog for a missing body or level, for a level of zero or below, or for one
                // the server marks as already alerted.
                if (info == null || info.level == null || info.level.num <= 0 || info.level.alerted) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!act.isFinishing()) {
                            // info is final and read inside the posted task, so the dialog shows
                            // the level from this reply.
                            new UpgradeDialog(act).showDialog(info.level.num);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }

            @Override
            public void onError(int errorCode, String msg) {
            }
        });
    }
}
