/*
 * Binding returns null and no start command is handled here, so the service has no behaviour of
 * its own.
 */
package com.im.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push client's service in the app's own process (PushManager.initialize names it); the push
 * client does the work, payloads reach PushReceiver.
 */
public class GeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
