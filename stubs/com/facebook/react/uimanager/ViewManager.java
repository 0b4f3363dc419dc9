/*
 * Stand-in for React Native's ViewManager: makes the native view for a JS component of its name;
 * JS properties reach the view through the manager's @ReactProp setters.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /**
     * Extra data the layout pass computed for the view; the views here take none.
     */
    public void updateExtraData(T root, Object extraData) {
    }
}
