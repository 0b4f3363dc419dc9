/*
 * Hides itself as soon as it is built, so callers must set it visible to show it while loading.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 聊天页的加载圈（tt_progress_ly），未在加载时不显示。
 */
public class MGProgressbar extends ProgressBar {

    public MGProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
