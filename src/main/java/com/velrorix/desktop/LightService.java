/*
 * open() takes the default camera, sets torch flash mode and starts the preview, which keeps the
 * flash lit; release() stops the preview and frees the camera. A non-null mCamera is the on state
 * that getCameraStatus reports, and onDestroy releases it.
 */
package com.velrorix.desktop;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.IBinder;

/**
 * 手电筒 below Android 6.0: holds the camera with its flash in torch mode while the light is on.
 * YXDesktopActivity binds it; the light goes off when the last client unbinds.
 */
public class LightService extends Service {
    private Camera mCamera;
    private final IBinder mBinder = new LighterBinder();

    public class LighterBinder extends Binder {
        public LightService getService() {
            return LightService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean getCameraStatus() {
        return mCamera != null;
    }

    public void open() {
        // Already on: returning here keeps a second open from trying to take a camera that is
        // already held.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            // no camera, or it is in use
            release();
        }
    }

    /**
     * Does nothing when the light is already off, so open's failure path and onDestroy can both
     * call it.
     */
    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }
}
