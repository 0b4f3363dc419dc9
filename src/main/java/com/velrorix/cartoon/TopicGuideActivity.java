/*
 * Drives a guided flow that collects a user's profile and topic text in fragments swapped into one
 * container, and uploads a cropped head image. Fragments report events through the shared Handler,
 * whose message codes pick what happens next: open the picker, load user JSON into the info and
 * interest fragments, switch fragments, or fill the create fragment from template text fetched at
 * startup. The image path runs from gallery or camera, through a square crop activity writing to
 * mCropUri, then to a local save and an upload, with the uploaded URL handed back to the info
 * fragment.
 */
package com.velrorix.cartoon;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.cartoon.fragments.CreateGuideFragment;
import com.velrorix.cartoon.fragments.InfoBaseFragment;
import com.velrorix.cartoon.fragments.InfoGuideFragment;
import com.velrorix.cartoon.fragments.InfoInterestFragment;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;
import com.velrorix.utils.UpImgUtil;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGuideActivity extends TTBaseNewFragmentActivity {

    public static final int NONE = 0;
    /**
     * Request code for camera capture results; the captured cache file is then sent on to
     * cropping.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Request code for gallery picks, whose chosen image URI is sent on to cropping.
     */
    public static final int PHOTOZOOM = 2; // 缩放
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static final int REQUEST_CAMERA = 100;
    /**
     * Local file name for the saved head image; onCreate overwrites it with the login uid plus
     * .png, and being static it keeps the last value set by any instance.
     */
    public static String LOCAL_HEAD_IMG_NAME = ".png";
    private FragmentManager mFragmentManager;
    private InfoGuideFragment mInfoFragment;
    private InfoInterestFragment mFavorFragment;
    private UserInfoModel.InfoType mHomeInfo;
    private CreateGuideFragment mCreateFragment;
    private String title;
    private String say;
    private String intro;
    private String upPicName;
    private Uri mCropUri;
    /**
     * Receives fragment events: msg.what selects the action and msg.obj carries any text payload.
     * It is set to null in onDestroy, so nothing may post to it after that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showHeadImgDialog();
                    break;
                case 1:
                    try {
                        // Any exception here, from parsing or from the fragment calls, is
                        // swallowed with no message to the user.
                        mHomeInfo = new Gson().fromJson(msg.obj.toString(), UserInfoModel.InfoType.class);
                        mInfoFragment.setUser(mHomeInfo);
                        mFavorFragment.setData(mHomeInfo.interesting);
                    } catch (Exception e) {

                    }
                    break;
                case 10:
                    // Only the exact text "1" opens the interest fragment, using the fade
                    // animation and no back-stack tag.
                    if (msg.obj != null && msg.obj.toString().equals("1")) {
                        open(mFavorFragment, null, false);
                    }
                    break;
                case 11:
                    if (msg.obj != null) {
                        mInfoFragment.setFavor(msg.obj.toString());
                    }
                    break;
                case 12:
                    // Builds the create fragment's text: the message text if non-empty, else the
                    // fetched intro, then a newline and the greeting when one exists. For example
                    // obj "", intro "abc", say "hi" gives abc, a newline, hi; obj "x" gives x, a
                    // newline, hi, and the intro is dropped. Before the template arrives, title
                    // falls back to "".
                    if(TextUtils.isEmpty(title)){
                        title = "";
                    }
                    String content = "";
                    if(!TextUtils.isEmpty(msg.obj.toString())){
                        content += msg.obj.toString();
                    }else if(!TextUtils.isEmpty(intro)){
                        content += intro;
                    }
                    if(!TextUtils.isEmpty(say)){
                        content+="\n"+say;
                    }
                    mCreateFragment.setData(title,content);
                    open(mCreateFragment, null, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any upload can start, so the local head image file is named after the
        // current user.
        LOCAL_HEAD_IMG_NAME = LoginManager.getInstance().getLoginUid(this) + ".png";
        setContentView(R.layout.activity_info_base);
        mFragmentManager = getSupportFragmentManager();
        mInfoFragment = new InfoGuideFragment();
        // All three fragments share this one handler, so the message codes they send must not
        // clash.
        mInfoFragment.setEventListener(mHandler);
        mFavorFragment = new InfoInterestFragment();
        mFavorFragment.setEventListener(mHandler);
        mCreateFragment = new CreateGuideFragment();
        mCreateFragment.setEventListener(mHandler);

        // Only the info fragment is added directly and kept off the back stack, so pressing back
        // from the first replaced fragment returns to it.
        mFragmentManager.beginTransaction().add(R.id.fl_info_fragment, mInfoFragment).commit();
        // Template text arrives asynchronously; until it does, case 12 uses an empty title and
        // only the message text.
        getBaseInfo();
        // Fixed output target for every crop; the crop result is read back from this URI.
        mCropUri = UpImgUtil.getCacheUri(this, null);
        // Stores false under FIRST_GUIDE_TOPIC each time this screen is created.
        SharedPreferenceUtils.saveBooleanDate(this, "FIRST_GUIDE_TOPIC", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach the fragments after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Replaces the container's fragment and records it on the back stack so back restores the
     * previous one; animH picks the horizontal slide pair, otherwise the fade pair. The soft
     * keyboard is hidden even when fragment is null.
     */
    private void open(InfoBaseFragment fragment, String tag, boolean animH) {
        if (fragment != null) {
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            if (animH) {
                tran.setCustomAnimations(R.anim.slide_in_right, R.anim.anim_out_left, R.anim.slide_in_left, R.anim
                        .slide_out_right);
            } else {
                tran.setCustomAnimations(R.anim.tt_album_enter, R.anim.tt_fade_exit, R.anim.tt_fade_enter, R.anim
                        .tt_album_exit);
            }
            tran.replace(R.id.fl_info_fragment, fragment);
            tran.addToBackStack(tag);
            tran.commit();
        }
        View view = getWindow().peekDecorView();
        if (view != null) {//隐藏软件盘
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fetches the topic template; errors and empty responses are ignored, leaving the text fields
     * as they were.
     */
    private void getBaseInfo() {
        String url = "http://api.example/api/v2/topic/template";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Keys are read in order, so a missing key stops the rest: without title,
                        // say is set but title and intro keep their old values.
                        say = jo.getString("sayhello");
                        title = jo.getString("title");
                        intro = jo.getString("intro");
                    } catch (JSONException e) {

                    }
                }
            }

        });
    }

    /**
     * On API 23 and later without storage permission it only requests it and returns; the picker
     * opens only on a later call.
     */
    private void showHeadImgDialog() {
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            try {
                Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                // The pick result comes back under PHOTOZOOM and goes on to cropping.
                startActivityForResult(getAlbum, PHOTOZOOM);
            } catch (ActivityNotFoundException e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Only request code 100 is acted on, starting the camera; other codes and the grant results
     * themselves are not examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                getImageFromCamera();
                break;
        }
    }


    private void getImageFromCamera() {
        // The camera writes straight to a cache file named temp.jpg, which onActivityResult reads
        // back by the same name.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, UpImgUtil.getCacheUri(this, "temp" +
                ".jpg"));
        startActivityForResult(getImageByCamera, PHOTOHRAPH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 0, Android's cancelled result, are ignored entirely, including the
        // super call.
        if (resultCode != NONE) {
            switch (requestCode) {
                case PHOTOHRAPH:
                    startPhotoZoom(UpImgUtil.getCacheUri(this, "temp.jpg"));
                    break;
                case PHOTOZOOM:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                // 69 is the request code startPhotoZoom uses for the crop activity.
                case 69:
                    if (mCropUri != null) {
                        Bitmap photo = decodeUriAsBitmap(mCropUri);
                        if (photo == null) {
                            Toast.makeText(this, "请打开手机文件权限", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        final UpImgUtil upImgUtil = new UpImgUtil();
                        Date date = new Date();
                        // The upload name is uid, an underscore, the time in this pattern and
                        // .png, so uid 42 gives 42_ followed by the formatted time; the local file
                        // keeps the fixed per-user name.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmSS", Locale.getDefault());
                        upPicName = LoginManager.getInstance().getLoginUid(this) + "_" + formatter.format
                                (date) + ".png";
                        upImgUtil.setFilePath(LOCAL_HEAD_IMG_NAME, upPicName);
                        // Saved locally before the upload begins; the callback later hands the
                        // saved image and the remote URL to the info fragment.
                        upImgUtil.saveHeadImg(photo);
                        upImgUtil.upLoadPicture(new HeadImgListener() {
                            @Override
                            public void notifyImgUploadFinished(String url) {
                                mInfoFragment.setPhoto(upImgUtil.getHeadImg(), url);
                            }
                        });
                        // Called right after the upload starts, not when it finishes.
                        mInfoFragment.startUpload();
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Starts from the crop activity's defaults, then forces a 1:1 aspect and at most 400 by
        // 400 pixels, with the output written to mCropUri.
        Bundle cropI = RnCropActivity.getDefaultConfig();
        cropI.putParcelable("com.yalantis.ucrop.InputUri", uri);
        cropI.putParcelable("com.yalantis.ucrop.OutputUri", mCropUri);
        cropI.putFloat("com.yalantis.ucrop.AspectRatioX", 1);
        cropI.putFloat("com.yalantis.ucrop.AspectRatioY", 1);
        cropI.putInt("com.yalantis.ucrop.MaxSizeX", 400);
        cropI.putInt("com.yalantis.ucrop.MaxSizeY", 400);
        Intent i = new Intent(this, RnCropActivity.class);
        i.putExtras(cropI);
        startActivityForResult(i, 69);
    }

    /**
     * Returns null when the URI cannot be opened; BitmapFactory also yields null for undecodable
     * data, which the caller reports with a toast.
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
}
