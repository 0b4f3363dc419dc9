/*
 * A plain FrameLayout with only a code constructor, so it can be created in code but not inflated
 * from XML attributes.
 */
package com.velrorix.ui.widget.JazzyViewPager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame a JazzyViewPager page may be wrapped in; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }
}
