/*
 * upload builds the request and returns at once. OkHttp runs it on its own thread, and both
 * callbacks lead into notifyObservers, which moves to the main thread through mDelivery before
 * calling each observer. Every observer hears of every upload and tells them apart by key, and no
 * method removes an observer. The two static asset helpers are separate from the uploads: one
 * copies an asset into a cache file, and the other decodes an asset into a bitmap.
 */
package com.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads pictures to the image host: a multipart POST of "key" (the path to keep the picture
 * under) and "file", answered with JSON {"url": ...}. Observers hear of each upload on the main
 * thread.
 */
public class UploadPicHelper {
    private static final String UPLOAD_URL = "http://img.app.example/upload";
    /**
     * One client shared by every helper instance, so its connection pool and threads are reused.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private final List<onUploadListener> mObservers = new ArrayList<>();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public interface onUploadListener {
        /**
         * path is the picture's URL on the image host.
         */
        void onComplete(String key, String path);

        /**
         * The default does nothing, so listeners that only care about success need not implement
         * it.
         */
        default void onFailed(String key) {
        }
    }

    public void addObserver(onUploadListener listener) {
        mObservers.add(listener);
    }

    public void upload(final String key, File file) {
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder().url(UPLOAD_URL).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                notifyObservers(key, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check, so the response is consumed either
                // way. A non-2xx reply, or JSON without a "url" entry, leaves url null and is
                // reported as a failure.
                String result = response.body().string();
                String url = null;
                if (response.isSuccessful()) {
                    try {
                        url = new JSONObject(result).getString("url");
                    } catch (JSONException e) {
                    }
                }
                notifyObservers(key, url);
            }
        });
    }

    /**
     * A null url reports a failed upload.
     */
    private void notifyObservers(final String key, final String url) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // Iterating over a copy lets a listener add observers from inside its callback
                // without a ConcurrentModificationException.
                for (onUploadListener listener : new ArrayList<>(mObservers)) {
                    if (url == null) {
                        listener.onFailed(key);
                    } else {
                        listener.onComplete(key, url);
                    }
                }
            }
        });
    }

    /**
     * Copies the asset to cacheFile unless it is there already; false if the asset can't be read
     * or the file can't be written.
     */
    public static boolean getFromAssetsToCache(Context context, String name, String cacheFile) {
        File target = new File(cacheFile);
        // An existing file counts as done whatever it contains, so a changed asset is not copied
        // again.
        if (target.exists()) {
            return true;
        }
        // Creates missing parent directories. The result of mkdirs is ignored; a failure shows up
        // when the output stream is opened.
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(target);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            // A half-written file is deleted so the exists check above does not accept it next
            // time.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * null if the asset can't be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            // decodeStream returns null for data it cannot decode, so null also covers a readable
            // asset that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }
}
