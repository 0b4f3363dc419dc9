/*
 * Runs a camera preview on a SurfaceView and decodes frames with ZXing, limited to QR codes, one
 * frame at a time. The camera opens in onResume and is released in onPause. Since the surface may
 * be ready before or after the camera, whichever comes second starts the preview. Each frame
 * arrives through a one-shot callback that is armed again after a frame with no code, after a
 * pause for a code the app does not take, and not at all once a login url is found.
 */
package com.velrorix.qr.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.WebLoginActivity;
import com.velrorix.utils.QRUtils;
import com.velrorix.utils.T;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Scans a QR code with the camera: each preview frame is decoded until one holds a code. A web
 * login code (a url with a token) goes to WebLoginActivity to be confirmed.
 */
public class CaptureActivity extends TTBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader is kept for the whole screen; its hints are set once in onCreate and its state is
     * reset after every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    /**
     * Set by the surface callbacks; startPreview may only run when this is true and a camera is
     * open.
     */
    private boolean mHasSurface;
    private Camera mCamera;

    public static void openSelf(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On an early return mHolder stays null, so onResume never opens the camera.
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_capture, topContentView);
        setTitle("扫一扫");
        setLeftButton(R.drawable.back_default_btn);
        mHolder = ((SurfaceView) findViewById(R.id.sv_capture_preview)).getHolder();
        mHolder.addCallback(this);
        // Limiting formats to QR_CODE keeps the reader from trying other barcode types on every
        // frame.
        mReader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
        if (!hasCameraPermission()) {
            // Only reached on API 23 and above, because hasCameraPermission is always true below
            // that.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A granted permission is followed by onResume, which opens the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This checks the permission again instead of reading grantResults, so a denial closes the
        // screen with a message.
        if (requestCode == REQUEST_CAMERA && !hasCameraPermission()) {
            T.show(getApplicationContext(), "请允许使用相机后再扫码", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHolder != null && hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        try {
            // Opens the default camera; a camera already in use throws, and a device without one
            // gives null, so both end in the same message and finish.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            T.show(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Turns the sensor's landscape image upright for a portrait screen; only the displayed
        // preview turns, not the frame bytes.
        mCamera.setDisplayOrientation(90);
        if (mHasSurface) {
            startPreview();
        }
    }

    /**
     * The preview needs the surface, which may come before or after the camera.
     */
    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            logger.e(e.toString());
        }
        // If setPreviewDisplay failed, the preview still starts, but nothing is shown on the
        // surface.
        mCamera.startPreview();
        // A one-shot callback gives exactly one frame, so decoding never piles up; onPreviewFrame
        // decides whether to ask for another.
        mCamera.setOneShotPreviewCallback(this);
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        mHasSurface = false;
    }

    /**
     * One frame (the camera's default NV21, whose first width * height bytes are the luminance):
     * a frame without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is read at the camera's preview size, the same size the luminance source is
        // given below.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = null;
        try {
            // The whole frame is the scan area, from offset 0,0 to its full width and height, with
            // no mirroring.
            text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset runs after every attempt, found or not, so no state from one frame carries
            // into the next.
            mReader.reset();
        }
        if (text == null) {
            camera.setOneShotPreviewCallback(this);
        } else if (text.startsWith("http") && !TextUtils.isEmpty(QRUtils.getToken(text))) {
            WebLoginActivity.openSelf(this, text);
            finish();
        } else {
            // Not a code this app takes: scanning goes on after a pause, so that the same code
            // does not repeat the message at once.
            T.show(getApplicationContext(), "无法识别的二维码", Toast.LENGTH_SHORT);
            // The 2000 ms wait re-arms the callback only if the camera is still open; if the
            // screen paused in between, onResume opens a new camera and starts scanning again.
            topContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCamera != null) {
                        mCamera.setOneShotPreviewCallback(CaptureActivity.this);
                    }
                }
            }, 2000);
        }
    }
}
