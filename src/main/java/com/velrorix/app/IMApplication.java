/*
 * The two static flags are plain non-volatile fields shared by every screen, each holding only the
 * last value written. showMessage needs a JSON push payload and does nothing when it has no text.
 */
package com.velrorix.app;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

/**
 * Sets up the image loader and the IM client before any screen. The database is opened per user
 * after login (DBInterface.initDbHelp).
 */
public class IMApplication extends Application {

    /**
     * Set after a story, self-story, topic or family was created; the list screens reload on
     * their next resume and clear it.
     */
    public static boolean IS_REFRESH = false;

    /**
     * True while a chat screen that plays gif emoticons is in front.
     */
    public static boolean gifRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be initialized before any display call, so it runs here, before any
        // screen exists.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIMClient.init(this);
    }

    /**
     * Shows the text of a push notification ("notif") that the user opened.
     */
    public void showMessage(JSONObject message) {
        // optString does not throw when "notif" is missing, and the isEmpty check then skips the
        // toast.
        String text = message.optString("notif");
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }
}
