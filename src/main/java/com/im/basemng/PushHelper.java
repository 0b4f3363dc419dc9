/*
 * Sends broadcasts with fixed actions for push registration and unregistration. Only the
 * unregister broadcast carries the user id, in its FLAG_PUSH_UID extra.
 */
package com.im.basemng;

import android.content.Context;
import android.content.Intent;

public class PushHelper {
    public static void sendPushRegister(Context context, String userID) {
        Intent intent = new Intent("com.velrorix.ui.activity.other.USER_ID");
        context.sendBroadcast(intent);
    }

    public static void sendPushUnregister(Context context, String userID) {
        Intent intent = new Intent("com.velrorix.gt.unregist");
        intent.putExtra("FLAG_PUSH_UID", userID);
        context.sendBroadcast(intent);
    }
}
