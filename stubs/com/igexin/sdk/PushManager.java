/*
 * Stand-in for the Getui push client. There is no push connection here: initialize records the
 * service class the app names (nothing is started) and gives this install a client id, made once
 * and kept in its own SharedPreferences. getClientid returns that id, or null before initialize.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private Class<?> mServiceClass;
    private String mClientId;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        mServiceClass = serviceClass;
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
}
