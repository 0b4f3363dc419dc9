/*
 * Stand-in for React Native's ReactApplicationContext: the ReactContext a ReactInstanceManager
 * builds on the application and hands to its packages' modules and view managers.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
