/*
 * Shows a short or long toast chosen from a millisecond duration, or a short toast at a chosen
 * screen position.
 */
package com.velrorix.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * duration is in milliseconds: up to 2000 ms shows a short toast, longer a long one.
     */
    public static void showToast(Context context, String text, int duration) {
        // 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; no other length is possible.
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * A short toast placed by gravity, yOffset pixels off that edge.
     */
    public static void showToast(Context context, String text, int gravity, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
