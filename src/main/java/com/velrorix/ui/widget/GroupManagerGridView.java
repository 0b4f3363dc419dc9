/*
 * Replaces the height limit from the parent with a very large AT_MOST bound, so the grid measures
 * every row instead of scrolling inside a fixed height.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Member grid of a group page. It sits inside a scrolling page, so it is as tall as all its rows.
 */
public class GroupManagerGridView extends GridView {
    public GroupManagerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by two because a MeasureSpec keeps its mode in the top two bits, so the
        // size must fit in the remaining 30.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
