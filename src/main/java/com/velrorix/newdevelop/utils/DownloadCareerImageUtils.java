/*
 * Downloads a role's background picture over HTTP into the app's cache directory and reads it back
 * as a Bitmap. The file path depends only on the group and role ids, so checkImageExists,
 * getCareerBitmap and downLoadCareerImage always agree on the same file. A download streams into a
 * temporary file that is renamed into place only after every byte is written, so the other two
 * methods never see a partial picture. The outcome reaches the caller's callback on the main
 * thread.
 */
package com.velrorix.newdevelop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The background picture of a role in an official story, kept in the app's cache once loaded:
 * one file per group and role.
 */
public class DownloadCareerImageUtils {
    /**
     * One client shared by all downloads, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface DownLoadCallBack {
        void downLoadSuccess();

        void downLoadFail();
    }

    /**
     * For example, group "7" and role "3" map to cacheDir/career/7_3; the same pair always yields
     * the same file, and a new download overwrites it.
     */
    private static File imageFile(Context context, String groupId, String roleId) {
        return new File(new File(context.getCacheDir(), "career"), groupId + "_" + roleId);
    }

    public static boolean checkImageExists(Context context, String groupId, String roleId) {
        return imageFile(context, groupId, roleId).exists();
    }

    /**
     * The kept picture, or null when there is none or it cannot be decoded.
     */
    public static Bitmap getCareerBitmap(Context context, String groupId, String roleId) {
        File file = imageFile(context, groupId, roleId);
        // Decodes the file at full size on the calling thread.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Loads url into the role's file; callBack hears the outcome on the main thread. A failed
     * load leaves no file.
     */
    public static void downLoadCareerImage(Context context, String groupId, String roleId, String url,
                                           final DownLoadCallBack callBack) {
        final File file = imageFile(context, groupId, roleId);
        // OkHttp calls back on its own threads, so the result is posted through a main-looper
        // handler before the callback is called.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                report(false);
            }

            @Override
            public void onResponse(Response response) {
                boolean ok = false;
                if (response.isSuccessful()) {
                    // Writing to a sibling ".tmp" file and renaming it keeps the real file either
                    // absent or complete.
                    File temp = new File(file.getPath() + ".tmp");
                    // Creates the "career" folder on the first download; if the folder already
                    // exists, this does nothing.
                    temp.getParentFile().mkdirs();
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = response.body().byteStream();
                        out = new FileOutputStream(temp);
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        // Closed before the rename so all bytes are flushed; it is set to null so
                        // the finally block does not close it twice.
                        out.close();
                        out = null;
                        // A failed rename counts as a failed download and leaves any earlier file
                        // as it was.
                        ok = temp.renameTo(file);
                    } catch (IOException e) {
                        ok = false;
                    } finally {
                        close(in);
                        close(out);
                        // After a successful rename the temp file no longer exists and this does
                        // nothing; after a failure it removes the partial data.
                        temp.delete();
                    }
                } else {
                    try {
                        // A non-2xx body is closed unread so its connection is freed; the result
                        // stays false.
                        response.body().close();
                    } catch (IOException e) {
                    }
                }
                report(ok);
            }

            private void report(final boolean ok) {
                // Without a callback the download still runs and the file is still written; only
                // the report is skipped.
                if (callBack == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.downLoadSuccess();
                        } else {
                            callBack.downLoadFail();
                        }
                    }
                });
            }
        });
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
