/*
 * Adds no behaviour of its own. The two-argument constructor used for inflation passes straight to
 * RoundImage, which does the circular clipping.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circular avatar of the older screens; drawn as RoundImage draws.
 */
public class CircularImage extends RoundImage {
    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
