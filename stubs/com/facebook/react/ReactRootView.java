/*
 * Stand-in for React Native's ReactRootView: a FrameLayout that stays empty, because no JS runs to
 * render the component into it. Starting it makes the manager build its context, which creates
 * the packages' native modules and view managers as the real host does.
 */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        // moduleName is ignored.
        reactInstanceManager.attachRootView(this);
    }
}
