/*
 * Stores the pull-refresh and load-more switches as flags and adds nothing to ListView's
 * scrolling, touch handling or layout.
 */
package com.velrorix.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView with switches for pull-to-refresh and load-more. Its one user, the reading screen,
 * turns both off and adds its own footer, so the list scrolls as a plain ListView.
 */
public class XListView extends ListView {
    /**
     * False until setPullRefreshEnable is called; the load-more flag below works the same way.
     */
    private boolean mEnablePullRefresh;
    private boolean mEnablePullLoad;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }
}
