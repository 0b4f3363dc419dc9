/*
 * Converts a dp value to whole pixels using the given resources' display metrics, dropping any
 * fraction.
 */
package com.velrorix.ui.activity.JazzyViewPager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
	}
}
