/*
 * Fetches, stores and checks the splash picture. getScanAvailablity asks the server and downloads
 * the picture into splash_img in the files folder. It then saves the period as strings under
 * SPLASH_START and SPLASH_END. getSplashBitmap and inShowDurition read these back at the next
 * start. An empty img deletes the file and clears only the end, which alone stops the picture from
 * showing.
 */
package com.velrorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.im.apiutils.ClientManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;

/**
 * The splash picture shown at start for a while. getScanAvailablity asks
 * GET http://api.example/api/v3/splash?uid=UID, answered
 * {"result":"200","img":"<picture url or empty>","start":<unix s>,"end":<unix s>}; the picture is
 * kept in a file and its period in the settings, for the next start to show.
 */
public class SplashUtils {
    private static final String KEY_START = "SPLASH_START";
    private static final String KEY_END = "SPLASH_END";

    private static File splashFile(Context context) {
        return new File(context.getFilesDir(), "splash_img");
    }

    public static Bitmap getSplashBitmap(Context context) {
        File file = splashFile(context);
        // decodeFile gives null when the file cannot be decoded, so callers get null in both
        // cases.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Whether now lies within the kept splash period.
     */
    public static boolean inShowDurition(Context context) {
        // Seconds, to match the server's unix times. With start 1000 and end 2000, now 1500 shows
        // the picture and now 2500 does not.
        long now = System.currentTimeMillis() / 1000;
        long start = parse(SharedPreferenceUtils.getStringData(context, KEY_START, ""));
        long end = parse(SharedPreferenceUtils.getStringData(context, KEY_END, ""));
        // Missing or non-numeric values parse to 0, so a cleared or never-saved end hides the
        // picture whatever the start is.
        return end > 0 && start <= now && now <= end;
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fetches the current splash picture and period; an empty picture url removes the kept one.
     */
    public static void getScanAvailablity(Context context, String uid) {
        final Context appContext = context.getApplicationContext();
        ClientManager.getInstance().get("http://api.example/api/v3/splash?uid=" + uid,
                new ClientManager.ClientResponse<String>() {
                    @Override
                    public Type getType() {
                        return String.class;
                    }

                    @Override
                    public void onSucess(String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // Any result other than "200" leaves the kept picture and period
                            // untouched, as do onFailed and onError.
                            if (!"200".equals(json.optString("result"))) {
                                return;
                            }
                            String img = json.optString("img");
                            if (img.length() == 0) {
                                splashFile(appContext).delete();
                                // Only the end is cleared, which is enough for inShowDurition to
                                // return false.
                                SharedPreferenceUtils.saveStringData(appContext, KEY_END, "");
                            } else if (download(img, splashFile(appContext))) {
                                // A missing start or end comes back from optString as "", which
                                // parse later reads as 0.
                                SharedPreferenceUtils.saveStringData(appContext, KEY_START, json.optString("start"));
                                SharedPreferenceUtils.saveStringData(appContext, KEY_END, json.optString("end"));
                            }
                        } catch (JSONException e) {
                            // Goes through Logger.e, so a malformed reply also lands in the log
                            // file.
                            Logger.getLogger(SplashUtils.class).e(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(Request request, IOException e) {
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                    }
                });
    }

    /**
     * Runs on the reply's thread, off the main one.
     */
    private static boolean download(String url, File file) {
        OutputStream out = null;
        try {
            // execute blocks until the reply arrives, which is why this must stay off the main
            // thread. The whole body is read into memory before the file is opened.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                // The body is closed so the connection is released even though nothing is read.
                response.body().close();
                return false;
            }
            byte[] data = response.body().bytes();
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            // A failed download removes the file, including any earlier picture, so
            // getSplashBitmap returns null while the old period may still be saved.
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
