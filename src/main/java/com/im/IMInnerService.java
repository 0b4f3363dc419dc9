/*
 * Each start command runs to completion inside onStartCommand, so the service exists only for that
 * one call.
 */
package com.im;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.im.utils.ConstantValues;

/**
 * Keep-alive companion of IMService: it takes the same foreground id and stops at once, which
 * takes the empty foreground notification away while IMService stays in the foreground.
 */
public class IMInnerService extends Service {

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The id is IMService's, so stopForeground(true) on the next line removes the notification
		// both services share rather than a second one.
		startForeground(ConstantValues.SS_IMSERVICE_PROCESSID, new Notification());
		stopForeground(true);
		stopSelf();
		// Not sticky: once stopped, the system does not restart it to deliver a null intent.
		return START_NOT_STICKY;
	}
}
