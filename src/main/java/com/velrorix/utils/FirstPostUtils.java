/*
 * Sends a one-time statistics report of a first start or a first login through ClientManager,
 * built from the uid, the type and the device's ANDROID_ID. The reply callback is the only place
 * that clears the FIRST_LOGIN setting. It does so only after a type 1 report the server accepted;
 * type 0 reports store nothing.
 */
package com.velrorix.utils;

import android.content.Context;
import android.provider.Settings;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.config.SharedPreferenceValues;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Reports a first start of the app (type 0, uid "0") or a user's first login (type 1) with
 * POST(JSON) http://api.example/api/v3/stat/first {uid, type, device_id, device_type: "android"},
 * answered {"result":"200"}. Once a first login is reported, FIRST_LOGIN is cleared so it is not
 * sent again.
 */
public class FirstPostUtils {

    public static void sendHttpRequest(Context context, String uid, final int type) {
        // The callback keeps only the application context, so a finished Activity is not held
        // while the request runs.
        final Context appContext = context.getApplicationContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", String.valueOf(type));
        params.put("device_id", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("device_type", "android");
        ClientManager.getInstance().put("http://api.example/api/v3/stat/first", params,
                new ClientManager.ClientResponse<EnResultBase>() {
                    @Override
                    public Type getType() {
                        return EnResultBase.class;
                    }

                    @Override
                    public void onSucess(EnResultBase result) {
                        if (type == 1 && result != null && result.isResultOk()) {
                            SharedPreferenceUtils.saveBooleanDate(appContext, SharedPreferenceValues.FIRST_LOGIN, false);
                        }
                    }

                    // Failures are dropped and FIRST_LOGIN is left as it was, just as when the
                    // result is not ok.
                    @Override
                    public void onFailed(Request request, IOException e) {
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                    }
                });
    }
}
