/*
 * Converts dp to pixels using the screen density, read once by a lazily created singleton.
 */
package com.velrorix.utils;

import android.content.Context;

public class ScreenUtil {
    private static ScreenUtil instance;
    private final float density;

    private ScreenUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized ScreenUtil instance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil(context.getApplicationContext());
        }
        return instance;
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dpValue * density + 0.5f);
    }
}
