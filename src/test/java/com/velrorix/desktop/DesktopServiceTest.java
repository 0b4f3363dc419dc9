/*
 * Tests the floating pet that DesktopService adds as a window, and the YXDesktopActivity panel it
 * opens. start() goes the way the app does: startFloatServer requests the service, and the test
 * builds it from the recorded intent, creates it and sends a start command. windows() reads the
 * views added to the window manager, and the last one is taken as the pet. The first test covers
 * the refused overlay case, a tap, and each panel button against Robolectric's services; the
 * second checks that a press that is neither a tap nor a long press leaves the pet's picture
 * unchanged.
 */
package com.velrorix.desktop;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.velrorix.R;
import com.velrorix.ui.activity.other.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesktopServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingTheFloatingPetOpensTheDesktopPanelWhoseTogglesWorkAndOpenTheApp() {
        // without the overlay permission there is no pet
        ServiceController<DesktopService> denied = start();
        // The service stopped itself and added no window.
        assertTrue(shadowOf(denied.get()).isStoppedBySelf());
        assertEquals(0, windows().size());

        ShadowSettings.setCanDrawOverlays(true);
        start();
        List<View> windows = windows();
        FlipperView pet = (FlipperView) windows.get(windows.size() - 1);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, which must open the panel
        // once and hide the pet.
        pet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pet.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(YXDesktopActivity.class.getName(), panel.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity()); // once
        assertEquals(View.INVISIBLE, pet.getVisibility());

        // a phone with a flash, the camera allowed
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the panel binds LightService, as Android binds it
        Intent light = new Intent(app, LightService.class);
        // Robolectric does not bind services by itself, so the binder of a created LightService is
        // registered for this intent and reaches the panel's connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(light, light.getComponent(),
                Robolectric.buildService(LightService.class, light).create().get().onBind(light));
        YXDesktopActivity act = Robolectric.buildActivity(YXDesktopActivity.class, panel).setup().get();
        // Wi-Fi is compared with its state before the tap, so the check holds whichever state the
        // shadow starts in.
        boolean wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        act.findViewById(R.id.iv_train_wifi).performClick();
        assertEquals(!wifi, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        act.findViewById(R.id.iv_train_mobile).performClick();
        // The mobile button is expected to set the ringer to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        act.findViewById(R.id.iv_train_light).performClick();
        // With a flash camera present and the permission granted, the light button must leave
        // camera 0's torch on.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // brightness: from low to middle
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 60);
        act.findViewById(R.id.iv_train_screen).performClick();
        // The brightness steps from 60 to 160.
        assertEquals(160, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        act.findViewById(R.id.iv_train_open).performClick();
        // The open button starts LoadingActivity and finishes the panel.
        assertEquals(LoadingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void thePetHeldStillOnTheLeftEdgeAndLetGoStaysAsItWasThere() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        List<View> windows = windows();
        FlipperView pet = (FlipperView) windows.get(windows.size() - 1);
        Drawable leftEdge = pet.getDrawable();
        long now = SystemClock.uptimeMillis();
        pet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the pet times the press by the wall clock: held 300 ms, no tap and no long press
        Thread.sleep(300);
        pet.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the very same Drawable, so no other image was set.
        assertSame(leftEdge, pet.getDrawable());
    }

    private ServiceController<DesktopService> start() {
        DesktopService.startFloatServer(app);
        ServiceController<DesktopService> c = Robolectric.buildService(DesktopService.class,
                shadowOf(app).getNextStartedService()).create();
        // Start flags 0 and start id 1.
        c.startCommand(0, 1);
        return c;
    }

    private List<View> windows() {
        // Robolectric's window manager shadow keeps the views passed to addView, in the order they
        // were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
