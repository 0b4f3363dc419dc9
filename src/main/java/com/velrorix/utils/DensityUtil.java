/*
 * Converts dp to whole pixels using the display density.
 */
package com.velrorix.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels at the screen's density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 3 dp at density 1.5 is 4.5, which
        // becomes 5. Negative values truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }
}
