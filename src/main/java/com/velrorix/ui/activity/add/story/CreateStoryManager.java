/*
 * A single process-wide instance that saves a bitmap as a JPEG file, uploads it through one
 * UploadPicHelper and keeps the resulting URL. The helper's observer is registered once, in the
 * constructor, and it filters callbacks by mUploadKey so that only the latest upload reaches the
 * current listener.
 */
package com.velrorix.ui.activity.add.story;

import android.graphics.Bitmap;

import com.im.utils.UploadPicHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads one picture picked for a story or a role: setPicPath, saveLoadImage, then uploadImage;
 * the listener hears the outcome on the main thread and getImgSaveUrl gives the picture's URL.
 */
public class CreateStoryManager {
    private static CreateStoryManager instance;
    private UploadPicHelper mUpHelper;
    private UploadImageListener mListener;
    private String mPicPath;
    private File mUploadFile;
    private String mUploadKey;
    private String mImgSaveUrl;

    public interface UploadImageListener {
        void uploadImgSuccess();

        void uploadImgFailed();
    }

    public static CreateStoryManager getInstance() {
        if (instance == null) {
            synchronized (CreateStoryManager.class) {
                if (instance == null) {
                    instance = new CreateStoryManager();
                }
            }
        }
        return instance;
    }

    private CreateStoryManager() {
        mUpHelper = new UploadPicHelper();
        // A callback for an older key is dropped by the equals test. So is one that arrives after
        // clearAllData has nulled mUploadKey, since key.equals(null) is false.
        mUpHelper.addObserver(new UploadPicHelper.onUploadListener() {
            @Override
            public void onComplete(String key, String path) {
                if (key.equals(mUploadKey)) {
                    // The URL is stored before the listener runs, so getImgSaveUrl already returns
                    // it inside uploadImgSuccess.
                    mImgSaveUrl = path;
                    if (mListener != null)
                        mListener.uploadImgSuccess();
                }
            }

            @Override
            public void onFailed(String key) {
                if (key.equals(mUploadKey) && mListener != null)
                    mListener.uploadImgFailed();
            }
        });
    }

    public void setUploadImageListener(UploadImageListener listener) {
        mListener = listener;
    }

    public void setPicPath(String picPath) {
        mPicPath = picPath;
    }

    public String getPicPath() {
        return mPicPath;
    }

    /**
     * Writes the picture beside picPath; the caller may recycle the bitmap afterwards.
     */
    public void saveLoadImage(Bitmap photo) {
        // With picPath "/sdcard/p/role" the file is "/sdcard/p/role.upload.jpg". A file that
        // cannot be opened nulls mUploadFile, which makes uploadImage report failure at once.
        mUploadFile = new File(mPicPath + ".upload.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mUploadFile);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            mUploadFile = null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    public void uploadImage() {
        if (mUploadFile == null) {
            if (mListener != null)
                mListener.uploadImgFailed();
            return;
        }
        // The key puts the time in milliseconds before the file name, so repeated uploads of the
        // same path get distinct keys. At time 1000 the file above gives
        // "/yuxi/1000_role.upload.jpg".
        mUploadKey = "/yuxi/" + System.currentTimeMillis() + "_" + mUploadFile.getName();
        mUpHelper.upload(mUploadKey, mUploadFile);
    }

    public String getImgSaveUrl() {
        return mImgSaveUrl;
    }

    /**
     * Clears the listener and the per-upload state but keeps the helper and its observer, so the
     * instance can be reused.
     */
    public void clearAllData() {
        mListener = null;
        mPicPath = null;
        mUploadFile = null;
        mUploadKey = null;
        mImgSaveUrl = null;
    }
}
