package com.velrorix.desktop;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

/**
 * 手电筒 from Android 6.0: the torch mode of the first camera with a flash. Each change of the
 * torch is sent to the handler as what 1 (on) or 0 (off).
 */
@TargetApi(Build.VERSION_CODES.M)
public class CameraUtils {
    private CameraManager mManager;
    private String mCameraId;
    private boolean mLighterOn = false;
    private CameraManager.TorchCallback mTorchCallback;

    public CameraUtils(Context context, final Handler handler) throws CameraAccessException {
        mManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : mManager.getCameraIdList()) {
            if (Boolean.TRUE.equals(mManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                mCameraId = id;
                break;
            }
        }
        mTorchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                if (cameraId.equals(mCameraId)) {
                    mLighterOn = enabled;
                    handler.sendEmptyMessage(enabled ? 1 : 0);
                }
            }
        };
        mManager.registerTorchCallback(mTorchCallback, handler);
    }

    /** Ends the torch messages to the handler, when its screen is closed. */
    public void release() {
        mManager.unregisterTorchCallback(mTorchCallback);
    }

    /**
     * status is the light's state as shown (1 on): the torch is switched to the other state.
     * False when there is no torch to switch, so the caller uses LightService instead.
     */
    public boolean setLighter(int status) {
        if (mCameraId == null) {
            return false;
        }
        try {
            mManager.setTorchMode(mCameraId, status != 1);
            return true;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    public boolean getLighterStatusM() {
        return mLighterOn;
    }
}
