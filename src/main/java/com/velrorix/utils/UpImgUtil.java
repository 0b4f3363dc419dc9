/*
 * Places camera, crop and thumbnail files in cache folders, and prepares one picture for upload.
 * An instance is used in order: setFilePath picks the local file and the remote name, saveHeadImg
 * writes the bitmap there, and upLoadPicture sends that file and reports the url to a
 * HeadImgListener. Calling upLoadPicture before a successful save reports null at once.
 */
package com.velrorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.im.utils.UploadPicHelper;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files of the app and their upload to the image host (UploadPicHelper).
 */
public class UpImgUtil {
    /**
     * Uses Logger.e for errors, so save and upload failures also reach the log file.
     */
    private static final Logger logger = Logger.getLogger(UpImgUtil.class);
    private String mLocalPath;
    private String mUpName;
    private Bitmap mHeadImg;

    /**
     * A file uri for name in the app's cache folder (external when there is one), for a camera
     * or crop result: null names the crop output, an absolute path is taken as it is.
     */
    public static Uri getCacheUri(Context context, String name) {
        if (name == null) {
            name = "crop_temp.jpg";
        }
        if (name.startsWith("/")) {
            // "photo.jpg" becomes a file in the external cache, while "/x/y.jpg" is used
            // unchanged.
            return Uri.fromFile(new File(name));
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            // Falls back to the internal cache when external storage is unavailable.
            dir = context.getCacheDir();
        }
        return Uri.fromFile(new File(dir, name));
    }

    /**
     * Where the thumbnail of the image key is kept.
     */
    public static String getImageThumbPath(Context context, String key) {
        // key is used directly as the file name inside cache/thumb, so the same key always maps to
        // the same path.
        File file = new File(new File(context.getCacheDir(), "thumb"), key);
        // Creates the thumb folder so a caller can write to the path at once.
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * localName: the file kept in the app's photo folder; upName: the name on the image host.
     */
    public void setFilePath(String localName, String upName) {
        mLocalPath = CommonUtil.getImageSavePath(localName);
        mUpName = upName;
    }

    /**
     * Keeps the picture and writes it as PNG to the local file.
     */
    public void saveHeadImg(Bitmap bitmap) {
        mHeadImg = bitmap;
        // The bitmap is kept even when there is nowhere to write it, so getHeadImg still returns
        // it.
        if (mLocalPath == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mLocalPath);
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            logger.e(e.toString());
            // Clearing the path makes a later upLoadPicture report failure instead of sending a
            // missing file.
            mLocalPath = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Bitmap getHeadImg() {
        return mHeadImg;
    }

    /**
     * Sends the saved file through UploadPicHelper under upName; listener gets the picture's url
     * on the main thread once it is up, null when it failed.
     */
    public void upLoadPicture(final HeadImgListener listener) {
        if (mLocalPath == null || mUpName == null) {
            logger.e("upload: no picture saved");
            if (listener != null) {
                listener.notifyImgUploadFinished(null);
            }
            return;
        }
        UploadPicHelper helper = new UploadPicHelper();
        helper.addObserver(new UploadPicHelper.onUploadListener() {
            @Override
            public void onComplete(String key, String path) {
                if (listener != null) {
                    listener.notifyImgUploadFinished(path);
                }
            }

            @Override
            public void onFailed(String key) {
                logger.e("upload of %s failed", key);
                if (listener != null) {
                    listener.notifyImgUploadFinished(null);
                }
            }
        });
        helper.upload(mUpName, new File(mLocalPath));
    }
}
