/*
 * Shows toasts from text or a string resource, with a given duration or the short one.
 */
package com.velrorix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class T {

    /**
     * duration is passed straight to Toast, so it is meant to be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }
}
