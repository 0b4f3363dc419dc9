/*
 * Hosts the React Native detail screen by attaching a new ReactRootView to the shared detail
 * ReactInstanceManager from RnInstanceModel. It passes back presses, host resume and pause, and
 * non-OK activity results on to that manager. Broadcasts from the JS side drive the native work.
 * RN_SELECT_PIC opens the gallery, and the picked image goes through the crop screen and then
 * CreateStoryManager's upload, with progress sent back to JS as "photoEvents". RN_CLOSE_INPUT
 * hides the keyboard and RN_CLOSE_DETAIL may finish the screen. Invite data arrives through
 * inviteMsg, posted to the main-thread handler, or through YXRNComDetail.mCacheData on resume, and
 * both paths feed inviteFriend.
 */
package com.velrorix.rn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.im.basemng.LoginManager;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.rn.components.YXRNCommponent;
import com.velrorix.ui.activity.add.story.CreateStoryManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.dialogs.RecommendDialog;
import com.velrorix.utils.ImageUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RnDetailActivity extends TTBaseActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Request codes matched in onActivityResult: PHOTOHRAPH is the camera capture and PHOTOZOOM
     * the gallery pick, while crop results come back under the literal 69 used in crop().
     */
    private final int PHOTOHRAPH = 1;
    private final int PHOTOZOOM = 2;
    private final int PHOTO_CUT = 3;
    /**
     * Matched in onRequestPermissionsResult to start the camera; the permission requests made in
     * this class use the codes 1010 and 101 instead.
     */
    private final int REQUEST_CAMERA = 4;
    private final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Output location the crop screen writes to, created once in onCreate and decoded again when
     * the crop result arrives.
     */
    private Uri mCropUri;
    private RecommendDialog mInviteDialog;
    /**
     * Path of the image file handed to CreateStoryManager; it is overwritten by a saved gallery
     * thumbnail and again by each crop result.
     */
    private String picPath;
    private Bitmap photo;
    /**
     * File name of the pending camera shot (current milliseconds plus ".jpg"), set before the
     * camera starts so the result handler can rebuild the same cache Uri.
     */
    private String capturePath;
    /**
     * True for 200 ms after a first R key press; a second press inside that window reloads the JS
     * bundle.
     */
    private boolean mDoRefresh = false;
    /**
     * Theater id bound to this screen: the first resume adopts the shared static id, and later
     * resumes write it back so the static again names this screen's theater.
     */
    private String mId;
    private String mType = "1";
    private CreateStoryManager mPhotoManager;

    private BroadcastReceiver mReceiver;

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    /**
     * RN_SELECT_PIC, RN_CLOSE_INPUT and RN_CLOSE_DETAIL are received here, RN_SET_PIC is sent
     * after a successful upload, and RN_NEW_STORY is read as a boolean intent extra.
     */
    public static final String RN_SELECT_PIC = "RN_SELECT_PIC_START";
    public static final String RN_SET_PIC = "RN_SELECT_PIC_DETAIL";
    public static final String RN_CLOSE_INPUT = "RN_CLOSE_INPUT";
    public static final String RN_CLOSE_DETAIL = "RN_CLOSE_DETAIL";
    public static final String RN_NEW_STORY = "RN_NEW_STORY";

    /**
     * Built during construction on the main thread, so messages from inviteMsg run there whatever
     * thread sends them. For what 0, obj's string must be JSON with id, title, intro, portrait,
     * chatid and click; a missing key throws and the message is dropped silently. Any other what
     * shows the dialog with whatever share data it already holds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.obj != null) {
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());
                        inviteFriend(jo.getString("id"), jo.getString("title"), jo.getString("intro"), jo.getString("portrait"), jo.getString("chatid"), jo.getInt("click"));
                    } catch (JSONException e) {
                    }
                }
            } else {
                mInviteDialog.show();
            }
        }
    };

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is a process-wide singleton, so every detail screen shares one detail manager.
        RnInstanceModel mInstanceModel = RnInstanceModel.getRnInstanceManager(getApplication());
        // mType is read once here. RN_CLOSE_DETAIL finishes this screen only when the broadcast's
        // "type" extra equals it, so a close for another type leaves this screen open.
        mType = YXRNCommponent.mCurrentType;
        mReactInstanceManager = mInstanceModel.getDetailManager();
        mReactRootView = new ReactRootView(this);
        mInstanceModel.startReact(mReactInstanceManager, mReactRootView);
        setContentView(mReactRootView);
        IntentFilter filter = new IntentFilter(RN_SELECT_PIC);
        filter.addAction(RN_CLOSE_INPUT);
        filter.addAction(RN_CLOSE_DETAIL);
        mReceiver = new PhotoBrocastReceiver();
        registerReceiver(mReceiver, filter);
        mPhotoManager = CreateStoryManager.getInstance();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Created here so crop() and the crop result handler agree on the same output Uri.
        mCropUri = UpImgUtil.getCacheUri(this, null);
        mInviteDialog = new RecommendDialog(RnDetailActivity.this);
        // A new story shows the invite dialog through handler message 1 after 100 ms instead of
        // directly during creation.
        if (getIntent().getBooleanExtra(RN_NEW_STORY, false)) {
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * React gets the back press first; if JS does not consume it, it calls
     * invokeDefaultOnBackPressed, which runs the normal activity behavior.
     */
    @Override
    public void onBackPressed() {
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
    protected void onStart() {
        super.onStart();
        // A flag value of 1 opens RnMainActivity with argument 2 and resets the flag to 0, so this
        // happens once per set. Otherwise, on API 23+, write permission is requested with code
        // 1010, which onRequestPermissionsResult does not act on.
        if (YXRNCommponent.mNoRoleStatus == 1) {
            RnMainActivity.startRnActivity(this, 2);
            YXRNCommponent.mNoRoleStatus = 0;
        }else{
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(requestPermissions, 1010);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared current-theater static in step with whichever detail screen is in
        // front.
        if (TextUtils.isEmpty(mId)) {
            mId = YXRNComDetail.mCurrentTheaterId;
        } else {
            YXRNComDetail.mCurrentTheaterId = mId;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // Cached invite data is consumed once. The cache is cleared only after all six fields
        // parse, so a string that throws stays and is parsed again on the next resume.
        if(!TextUtils.isEmpty(YXRNComDetail.mCacheData)){
            try {
                JSONObject jo = new JSONObject(YXRNComDetail.mCacheData);
                inviteFriend(jo.getString("id"), jo.getString("title"), jo.getString("intro"), jo.getString("portrait"), jo.getString("chatid"), jo.getInt("click"));
                YXRNComDetail.mCacheData = "";
            } catch (JSONException e) {
            }
        }
    }

    /**
     * RESULT_OK results are handled here only for the camera, gallery and crop codes; OK results
     * with other codes are dropped. Non-OK results of any code go to the React manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote to the cache Uri built from capturePath, so the same call
                // rebuilds that Uri for cropping.
                case PHOTOHRAPH:
                    try {
                        Uri uri = UpImgUtil.getCacheUri(RnDetailActivity.this, capturePath);
                        crop(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PHOTOZOOM:
                    // The gallery returns either a content Uri, cropped directly, or only a Bitmap
                    // in the "data" extra. The Bitmap is first saved to a file so crop() still
                    // receives a Uri.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                try {
                                    Bitmap photo = (Bitmap) bundle.get("data");
                                    picPath = ImageUtil.saveBitmapImg(photo);
                                    uri = UpImgUtil.getCacheUri(RnDetailActivity.this, picPath);
                                    crop(uri);
                                    // The bitmap can be recycled once the crop has started,
                                    // because the crop reads the saved file rather than this
                                    // Bitmap.
                                    if (!photo.isRecycled()) {
                                        try {
                                            photo.recycle();
                                            System.gc();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                T.show(getApplicationContext(), "没有图片", Toast.LENGTH_SHORT);
                            }
                        } else {
                            crop(uri);
                        }
                    }
                    break;
                // result of the crop screen started in crop()
                case 69:
                    // The crop output is decoded and saved to a new file, then reloaded from that
                    // path. JS is told "uploading" before the upload starts, and later "success"
                    // with the URL or "fail" from the listener.
                    if (mCropUri != null) {
                        Bitmap bm = decodeUriAsBitmap(mCropUri);
                        picPath = ImageUtil.saveBitmapImg(bm);
                        photo = ImageUtil.getPathBitmap(this, picPath, true);
                        if (YXRNComDetail.getInstance() != null) {
                            WritableNativeMap map = new WritableNativeMap();
                            map.putString("action", "uploading");
                            YXRNComDetail.getInstance().sendMessage("photoEvents", map);
                        }
                        if (picPath != null && photo != null) {
                            // The listener is set before uploadImage so that this upload's
                            // callbacks reach it.
                            mPhotoManager.setUploadImageListener(new CreateStoryManager.UploadImageListener() {
                                @Override
                                public void uploadImgSuccess() {
                                    // Besides the photoEvents message, success broadcasts
                                    // RN_SET_PIC with the local path and remote URL held by
                                    // CreateStoryManager.
                                    Intent i = new Intent(RN_SET_PIC);
                                    i.putExtra("path", mPhotoManager.getPicPath());
                                    i.putExtra("url", mPhotoManager.getImgSaveUrl());
                                    sendBroadcast(i);
                                    if (YXRNComDetail.getInstance() != null) {
                                        WritableNativeMap map = new WritableNativeMap();
                                        map.putString("action", "success");
                                        map.putString("url", mPhotoManager.getImgSaveUrl());
                                        YXRNComDetail.getInstance().sendMessage("photoEvents", map);
                                    }
                                }

                                @Override
                                public void uploadImgFailed() {
                                    if (YXRNComDetail.getInstance() != null) {
                                        WritableNativeMap map = new WritableNativeMap();
                                        map.putString("action", "fail");
                                        YXRNComDetail.getInstance().sendMessage("photoEvents", map);
                                    }
                                }
                            });
                            mPhotoManager.setPicPath(picPath);
                            mPhotoManager.saveLoadImage(photo);
                            mPhotoManager.uploadImage();
                            // The photo is recycled as soon as uploadImage returns, after
                            // saveLoadImage has been given it.
                            try {
                                if (!photo.isRecycled()) {
                                    photo.recycle();
                                    System.gc();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        } else {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 权限请求回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CAMERA leads to an action, and the camera is started without looking at
        // grantResults.
        switch (requestCode) {
            case REQUEST_CAMERA:
                this.getImageFromCamera();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Dev-only keys: Menu opens the dev options, and R pressed twice within 200 ms reloads JS
        // unless an EditText has focus. RnInstanceModel builds its managers with developer support
        // off, so this branch is skipped.
        if (mReactInstanceManager != null && mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_R) {
                View view = this.getCurrentFocus();
                if (view instanceof EditText) {
                    return super.onKeyUp(keyCode, event);
                }
                if (mDoRefresh) {
                    mReactInstanceManager.getDevSupportManager().handleReloadJS();
                    mDoRefresh = false;
                } else {
                    mDoRefresh = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDoRefresh = false;
                        }
                    }, 200);
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    /**
     * Detaches the root view but does not destroy the shared manager, so the next detail screen
     * can reuse it. It also clears CreateStoryManager's data and unregisters the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactInstanceManager.detachRootView(mReactRootView);
        mPhotoManager.clearAllData();
        unregisterReceiver(mReceiver);
    }

    private class PhotoBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RN_SELECT_PIC)) {
                showAddImgDialog();
            } else if (intent.getAction().equals(RN_CLOSE_INPUT)) {
                closeInput();
            } else if (intent.getAction().equals(RN_CLOSE_DETAIL)) {
                // The "type" extra names the screen type to close. It is compared against mType
                // from creation.
                if (mType.equals(intent.getStringExtra("type")))
                    finish();
            }
        }

    }

    /**
     * On API 23+ without write permission, this only requests it with code 101 and opens nothing.
     * Since code 101 is not handled, the pick must be triggered again after the grant.
     */
    private void showAddImgDialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                String [] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(requestPermissions,101);
            }else{
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
            }
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
        }
    }

    /**
     * Needs mounted external storage; otherwise a toast is shown and no camera is started. Start
     * failures are swallowed.
     */
    private void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            capturePath = System.currentTimeMillis() + ".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, UpImgUtil.getCacheUri(RnDetailActivity.this, capturePath));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.8);
            try {
                startActivityForResult(getImageByCamera, PHOTOHRAPH);
            } catch (Exception e) {
            }
        } else {
            T.show(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The crop is fixed at a 5:3 aspect and capped at 900x540, the same ratio, and writes to
     * mCropUri. Its result returns under request code 69.
     */
    private void crop(Uri uri) {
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

    /**
     * Returns null when the Uri cannot be opened; that null then goes on to saveBitmapImg.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * peekDecorView returns null before the window's decor exists, in which case there is nothing
     * to hide.
     */
    private void closeInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Share data is set only for a logged-in uid, with an invite link built from storyid and uid.
     * With click equal to 1 the dialog is shown even without a uid, holding any earlier data;
     * other values only store the data.
     */
    private void inviteFriend(String storyid, String title, String content, String imgUrl, String groupid, int click) {
        String uid = LoginManager.getInstance().getLoginUid(this);
        if (!TextUtils.isEmpty(uid)) {
            mInviteDialog.setShareData(title, content, imgUrl, String.format("http://share.example/new/drama/invite.html?dramaid=%s&uid=%s", storyid, uid), groupid, storyid);
        }
        if (click == 1) {
            mInviteDialog.show();
        }
    }

    /**
     * Entry point for callers off the main thread: wraps data in handler message 0 so parsing and
     * the dialog run on the main thread.
     */
    public void inviteMsg(Object data) {
        mHandler.obtainMessage(0, data).sendToTarget();
    }
}
