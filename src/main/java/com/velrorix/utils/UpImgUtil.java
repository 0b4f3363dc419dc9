package com.velrorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velrorix.utils.listener.HeadImgListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files of the app and their upload to the image host: the PNG is sent as the body of
 * PUT http://img.app.example/upload/NAME, and that url is the picture's address once the host
 * answers 200.
 */
public class UpImgUtil {
    private static final String UPLOAD_URL = "http://img.app.example/upload/";
    private static final OkHttpClient client = new OkHttpClient();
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
            return Uri.fromFile(new File(name));
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return Uri.fromFile(new File(dir, name));
    }

    /**
     * Where the thumbnail of the image key is kept.
     */
    public static String getImageThumbPath(Context context, String key) {
        File file = new File(new File(context.getCacheDir(), "thumb"), key);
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
        if (mLocalPath == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mLocalPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            logger.e(e.toString());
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
     * Sends the saved file; listener gets the picture's url on the main thread once it is up.
     * A failed upload is logged and not reported.
     */
    public void upLoadPicture(final HeadImgListener listener) {
        if (mLocalPath == null || mUpName == null) {
            logger.e("upload: no picture saved");
            return;
        }
        final String url = UPLOAD_URL + mUpName;
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("image/png"), new File(mLocalPath))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                logger.e("upload %s: %s", url, e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
                if (response.code() != 200) {
                    logger.e("upload %s: HTTP %d", url, response.code());
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.notifyImgUploadFinished(url);
                        }
                    }
                });
            }
        });
    }
}
