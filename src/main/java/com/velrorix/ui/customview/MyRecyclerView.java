/*
 * Subclasses UltimateRecyclerView to add two shortcut calls and changes nothing else.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

/**
 * UltimateRecyclerView with the short calls the lists use: an empty view from a layout id and
 * switching load-more on.
 */
public class MyRecyclerView extends UltimateRecyclerView {
    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The empty view replaces the whole list while shown.
     */
    public void setEmptyView(int layoutId) {
        // Fixes the library's EMPTY_CLEAR_ALL policy for every caller; any other policy needs the
        // two-argument overload.
        setEmptyView(layoutId, EMPTY_CLEAR_ALL);
    }

    public void enableLoadmore() {
        // Only delegates to reenableLoadmore.
        reenableLoadmore();
    }
}
