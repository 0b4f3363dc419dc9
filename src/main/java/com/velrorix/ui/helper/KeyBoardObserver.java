/*
 * Registers a global layout listener on root that, on every layout pass, compares the visible
 * window frame with the root view's height and sets root's vertical scroll. view must sit inside
 * root, since root's scroll is what moves it. Each call adds one more listener, and this class
 * never removes any.
 */
package com.velrorix.ui.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a view above the soft keyboard: while the keyboard covers the lower part of the window,
 * the base root scrolls up until the view's bottom meets the keyboard, and back when it closes.
 */
public class KeyBoardObserver {

    public void setBaseRootAndView(final View root, final View view) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int windowHeight = root.getRootView().getHeight();
                // The keyboard counts as open when more than a quarter of the window height lies
                // below the visible frame: a 2000 px window with visible bottom 1200 leaves 800,
                // which is more than 500.
                if (windowHeight - visible.bottom > windowHeight / 4) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Adding the current scroll keeps the result steady from one pass to the next:
                    // scroll 0, view top 1100, height 200 and bottom 1200 give 100. On the next
                    // pass the top is 1000, which still gives 100.
                    int scroll = root.getScrollY() + location[1] + view.getHeight() - visible.bottom;
                    // Clamped at 0 so a view already above the keyboard does not scroll root
                    // downward.
                    root.scrollTo(0, Math.max(scroll, 0));
                } else if (root.getScrollY() != 0) {
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
