/*
 * Shows one of three React Native create flows in a ReactRootView, picking the instance manager
 * from the mode that startRnActivity stored in YXRNCommponent.mCurrentType before launch.
 * Lifecycle, back presses and results it does not handle itself go to that manager. Broadcasts
 * from the JS side start a gallery pick, hide the keyboard or close the screen. A picked image
 * goes gallery → RnCropActivity (code 69) → decode from the cache uri → save → CreateStoryManager
 * upload, and each stage reports back by broadcast. The shared CreateStoryManager is cleared when
 * the screen is destroyed.
 */
package com.velrorix.rn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.velrorix.rn.components.YXRNCommponent;
import com.velrorix.ui.activity.add.story.CreateStoryManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.UpImgUtil;

import java.io.FileNotFoundException;

/**
 * Hosts the create bundles: mode 1 creates a story (main manager), 2 claims a role (role
 * manager), 3 creates a self-story (self manager). The mode is YXRNCommponent.mCurrentType, which
 * JS reads through getType. A picture the create views ask for (RN_SELECT_PIC_START) is picked,
 * cropped and uploaded here and handed back by RN_START_UPLOAD, RN_SELECT_PIC_SET (path, url) or
 * RN_FAILED_UPLOAD. JS closes the screen through YXRNCommponent.addEvent (RN_CLOSE_ACT,
 * RN_HIDE_ACT).
 */
public class RnMainActivity extends TTBaseActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Request code for the gallery pick; the crop uses 69.
     */
    private final int PHOTOZOOM = 2;
    private final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Screen width, and the width of one description line of a role item (the screen less the
     * item's paddings and arrow), in px; the create views size themselves by them.
     */
    public static int WindowWidth;
    /**
     * Example: on a 1080 px wide screen with density 3, EditWidth = 1080 - 48*3 = 936. Both values
     * are static and hold whatever the latest onCreate computed.
     */
    public static int EditWidth;

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private BroadcastReceiver mReceiver;
    private String mType;
    private Uri mCropUri;
    private CreateStoryManager mPhotoManager;

    public static void startRnActivity(Context ctx, int mode) {
        // The mode travels through a static field rather than the intent, so it has to be set
        // before the activity is created; onCreate copies it into mType.
        YXRNCommponent.mCurrentType = String.valueOf(mode);
        ctx.startActivity(new Intent(ctx, RnMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowWidth = metrics.widthPixels;
        EditWidth = WindowWidth - (int) (48 * metrics.density);
        RnInstanceModel mInstanceModel = RnInstanceModel.getRnInstanceManager(getApplication());
        mType = YXRNCommponent.mCurrentType;
        // Any value other than "2" or "3" uses the main manager.
        switch (mType) {
            case "2":
                mReactInstanceManager = mInstanceModel.getRoleManager();
                break;
            case "3":
                mReactInstanceManager = mInstanceModel.getPlayManager();
                break;
            default:
                mReactInstanceManager = mInstanceModel.getMainManager();
                break;
        }
        mReactRootView = new ReactRootView(this);
        mInstanceModel.startReact(mReactInstanceManager, mReactRootView);
        setContentView(mReactRootView);
        // Registered for the whole life of the activity, from here until onDestroy.
        IntentFilter filter = new IntentFilter(RnDetailActivity.RN_SELECT_PIC);
        filter.addAction(RnDetailActivity.RN_CLOSE_INPUT);
        filter.addAction("RN_CLOSE_ACT");
        filter.addAction("RN_HIDE_ACT");
        mReceiver = new RnBroadcastReceiver();
        registerReceiver(mReceiver, filter);
        mPhotoManager = CreateStoryManager.getInstance();
        // Fixed crop output in the cache; every crop on this screen overwrites the same file.
        mCropUri = UpImgUtil.getCacheUri(this, null);
    }

    @Override
    public void onBackPressed() {
        // JS gets the back press first; the framework calls invokeDefaultOnBackPressed when JS
        // does not handle it, which closes the screen.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // The manager needs to see this activity as its host and back-button handler on every
            // resume.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches only this root view; the manager itself comes from RnInstanceModel and can
        // outlive this screen.
        mReactInstanceManager.detachRootView(mReactRootView);
        // Clears the shared singleton's upload data so the next create screen starts empty.
        mPhotoManager.clearAllData();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-OK results go to React Native; OK results with request codes other than the two
        // below are dropped.
        if (resultCode != RESULT_OK) {
            mReactInstanceManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PHOTOZOOM) {
            // A pick without a data uri does nothing, so JS hears nothing back.
            if (data != null && data.getData() != null) {
                crop(data.getData());
            }
        } else if (requestCode == 69) {
            uploadPhoto();
        }
    }

    private class RnBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RnDetailActivity.RN_SELECT_PIC.equals(action)) {
                Intent pick = new Intent(Intent.ACTION_PICK, null);
                // A pick limited to images from external media storage; its result comes back
                // under PHOTOZOOM.
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(pick, PHOTOZOOM);
            } else if (RnDetailActivity.RN_CLOSE_INPUT.equals(action)) {
                // peekDecorView gives null before the window has a view, in which case nothing is
                // hidden.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } else if ("RN_HIDE_ACT".equals(action)) {
                finish();
            } else {
                // "type" names the mode that is done; without it every create screen closes.
                String type = intent.getStringExtra("type");
                if (type == null || type.equals(mType)) {
                    finish();
                }
            }
        }
    }

    /**
     * A 5:3 cover of at most 900x540, as the create views show it (height = width * 3 / 5).
     */
    private void crop(Uri uri) {
        // Example: a 2000x1500 photo is cut to 2000x1200 and then scaled to 900x540.
        Bundle config = RnCropActivity.getDefaultConfig();
        config.putParcelable("com.yalantis.ucrop.InputUri", uri);
        config.putParcelable("com.yalantis.ucrop.OutputUri", mCropUri);
        config.putFloat("com.yalantis.ucrop.AspectRatioX", 5f);
        config.putFloat("com.yalantis.ucrop.AspectRatioY", 3f);
        config.putInt("com.yalantis.ucrop.MaxSizeX", 900);
        config.putInt("com.yalantis.ucrop.MaxSizeY", 540);
        Intent i = new Intent(this, RnCropActivity.class);
        i.putExtras(config);
        startActivityForResult(i, 69);
    }

    private void uploadPhoto() {
        Bitmap photo;
        try {
            // Reads the file RnCropActivity just wrote; a missing file leaves photo null, and the
            // save step below then decides the outcome.
            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(mCropUri));
        } catch (FileNotFoundException e) {
            photo = null;
        }
        final String picPath = ImageUtil.saveBitmapImg(photo);
        if (picPath == null) {
            // The same failure broadcast as a failed upload, so JS handles both cases one way.
            sendBroadcast(new Intent("RN_FAILED_UPLOAD"));
            return;
        }
        // Sent before the upload so JS can show the local picture while it loads.
        sendBroadcast(new Intent("RN_START_UPLOAD").putExtra("path", picPath));
        // The listener must be set before uploadImage so it receives this upload's result; it
        // replaces any earlier listener on the shared manager.
        mPhotoManager.setUploadImageListener(new CreateStoryManager.UploadImageListener() {
            @Override
            public void uploadImgSuccess() {
                Intent i = new Intent("RN_SELECT_PIC_SET");
                i.putExtra("path", picPath);
                // getImgSaveUrl is read when success is reported, so it gives the address of this
                // upload.
                i.putExtra("url", mPhotoManager.getImgSaveUrl());
                sendBroadcast(i);
            }

            @Override
            public void uploadImgFailed() {
                sendBroadcast(new Intent("RN_FAILED_UPLOAD"));
            }
        });
        mPhotoManager.setPicPath(picPath);
        mPhotoManager.saveLoadImage(photo);
        mPhotoManager.uploadImage();
    }
}
