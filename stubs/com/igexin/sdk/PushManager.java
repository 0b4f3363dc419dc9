/*
 * Stand-in for the Getui push client. There is no push connection here: initialize records the
 * service class the app names (nothing is started) and gives this install a client id, made once
 * and kept in its own SharedPreferences. getClientid returns that id, or null before initialize.
 * push is the push server's side: a payload sent to this install's client id reaches the app as the
 * client's broadcast ("com.igexin.sdk.action." + the package; extras action 10001 and payload), on
 * the main thread.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private Class<?> mServiceClass;
    private String mClientId;
    private Context mContext;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        mServiceClass = serviceClass;
        mContext = context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String clientId = sp.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).apply();
        }
        mClientId = clientId;
    }

    public String getClientid(Context context) {
        return mClientId;
    }

    /** Delivers a payload to the install with that client id; false if no such install is running. */
    public static boolean push(String clientId, final byte[] payload) {
        final Context context = sInstance.mContext;
        if (context == null || clientId == null || !clientId.equals(sInstance.mClientId)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent("com.igexin.sdk.action." + context.getPackageName())
                        .setPackage(context.getPackageName()).putExtra("action", 10001).putExtra("payload", payload));
            }
        });
        return true;
    }
}
