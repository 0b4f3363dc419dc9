/*
 * Stand-in for React Native's developer support (dev menu, JS reload). It only tells whether
 * developer support was switched on in the builder; there is no JS bundle to reload here.
 */
package com.facebook.react.devsupport;

public class DevSupportManager {
    private final boolean mEnabled;

    public DevSupportManager(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean getDevSupportEnabled() {
        return mEnabled;
    }

    public void handleReloadJS() {
        // No JS engine runs in the stand-in, so there is nothing to reload.
    }
}
