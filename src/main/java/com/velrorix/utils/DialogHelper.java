/*
 * Shows two dialogs: one collects a verification message and sends a friend request through the
 * shared ClientManager, and the other asks before an edit is abandoned. In the friend-request
 * path, the send button passes the trimmed text to sendFriendRequest. That method builds a
 * uid/content map, issues a PUT, and posts every outcome back to the main thread, where a toast
 * reports it. Only an ok result reaches the optional DialogListener, and both kinds of failure end
 * in the same network-error toast.
 */
package com.velrorix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class DialogHelper {

    /**
     * Callback for the screen that opened the dialog. It runs on the main thread, right after the
     * success toast.
     */
    public interface DialogListener {
        /**
         * The friend request went out with this message.
         */
        void addNewItem(String dialogContent);
    }

    /**
     * Overload for callers that don't need to hear of a sent request. It passes a null listener,
     * which sendFriendRequest checks before calling it.
     */
    public static void showAddFriendDialog(Context context, int uid) {
        showAddFriendDialog(context, uid, null);
    }

    /**
     * Asks for a message and sends a friend request to user uid (PUT /api/v3/user/friend/add
     * {uid, content}); the result is told by a toast, and listener hears of a sent request.
     */
    public static void showAddFriendDialog(final Context context, final int uid, final DialogListener listener) {
        // The EditText is the dialog's whole body. The click listener reads it later, so it is
        // captured as a final local rather than looked up again.
        final EditText input = new EditText(context);
        input.setHint("请输入验证信息");
        new AlertDialog.Builder(context)
                .setTitle("添加好友")
                .setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so a message of only spaces goes out as empty
                        // content; nothing checks for empty text before sending.
                        sendFriendRequest(context, uid, input.getText().toString().trim(), listener);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void sendFriendRequest(final Context context, int uid, final String content,
                                          final DialogListener listener) {
        // A handler on the main looper. Every ClientManager callback below posts through it, so
        // the toasts and the listener run on the UI thread whichever thread delivers the response.
        final Handler handler = new Handler(Looper.getMainLooper());
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("content", content);
        // The uid travels as a string in the map, so uid 42 is sent as "42".
        ClientManager.getInstance().put("http://api.app.example/api/v3/user/friend/add", params,
                new ClientManager.ClientResponse<EnResultBase>() {
                    @Override
                    public Type getType() {
                        // Tells ClientManager which class to parse the response into; that is the
                        // type onSucess receives.
                        return EnResultBase.class;
                    }

                    @Override
                    public void onSucess(final EnResultBase result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result and a parsed but refused result both count as
                                // failure. A refusal shows the server's error message, and a null
                                // shows the fixed failure text.
                                if (result != null && result.isResultOk()) {
                                    Toast.makeText(context, "好友申请已发送", Toast.LENGTH_SHORT).show();
                                    if (listener != null) {
                                        listener.addNewItem(content);
                                    }
                                } else {
                                    Toast.makeText(context, result == null ? "申请失败" : result.getErrMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(Request request, IOException e) {
                        // Transport failures and error-code responses are not told apart: both
                        // show the same network toast.
                        showNetError();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        showNetError();
                    }

                    private void showNetError() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Asks before leaving an edit; yes finishes act.
     */
    public static void showExitDialog(final Activity act) {
        // The cancel button has no listener, so it only dismisses the dialog and the activity
        // stays open.
        new AlertDialog.Builder(act)
                .setMessage("确定放弃本次编辑吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        act.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
