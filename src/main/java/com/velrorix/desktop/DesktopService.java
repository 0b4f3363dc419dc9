/*
 * startFloatServer is the single entry: every start re-checks the overlay permission and stops the
 * service without it, then either builds the overlay window once or makes the existing pet visible
 * again. The window uses the app-overlay type on API 26 and later and the phone type before, and
 * sits at the position FlipperView stored. onDestroy stops the animation and removes the window.
 */
package com.velrorix.desktop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.velrorix.utils.SharedPreferenceUtils;

/**
 * Shows the desktop pet (FlipperView) in its own overlay window while the overlay permission is
 * granted; a tap on it opens YXDesktopActivity. The pet hides itself on a tap and shows again on
 * the next startFloatServer.
 */
public class DesktopService extends Service {
    private WindowManager mWindowManager;
    private FlipperView mFloatView;

    public static void startFloatServer(Context context) {
        context.startService(new Intent(context, DesktopService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, not only the first, so a permission revoked later stops the
        // service instead of showing the pet.
        if (!FloatWindowPermissionUtils.checkOverlayPermission(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mFloatView == null) {
            showFloatView();
        } else {
            mFloatView.setVisibility(View.VISIBLE);
        }
        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // passes a null intent, which this method never reads.
        return START_STICKY;
    }

    private void showFloatView() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input with whatever window lies beneath the pet.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Where the pet was left last time; first on the left edge, half way down.
        params.x = SharedPreferenceUtils.getIntData(this, FlipperView.FLOATVIEW_X, 0);
        params.y = SharedPreferenceUtils.getIntData(this, FlipperView.FLOATVIEW_Y,
                getResources().getDisplayMetrics().heightPixels / 2);
        mFloatView = new FlipperView(this, params);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DesktopService.this, YXDesktopActivity.class);
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mWindowManager.addView(mFloatView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service stopped by the permission check before any view was
        // added; clearing the field afterwards keeps a later call from removing it twice.
        if (mFloatView != null) {
            mFloatView.stopAnim();
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }
}
