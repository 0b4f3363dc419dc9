/*
 * Converts dp to pixels with the platform's TypedValue and returns an unrounded float, unlike
 * DensityUtil.dip2px, which rounds to an int.
 */
package com.velrorix.ui.widget.progress;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
