/*
 * Grid that measures itself tall enough for every row, so an enclosing scroll view does all the
 * scrolling.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid inside a scrolling page: it does not scroll itself and is as tall as all its rows.
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the bits a MeasureSpec holds for size, and AT_MOST
        // with that limit lets GridView add up the height of all its rows.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
