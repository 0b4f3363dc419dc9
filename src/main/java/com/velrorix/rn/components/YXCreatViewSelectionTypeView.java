/*
 * Exposes TypeSelectLayout to React Native as a leaf view. Each mount creates a fresh layout, and
 * the two props hand it a values map and an alert text.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.TypeSelectLayout;

public class YXCreatViewSelectionTypeView extends SimpleViewManager<TypeSelectLayout> {

    @Override
    public String getName() {
        // JS must use this exact string when it requires the component, so renaming it breaks
        // every JS reference.
        return "YXCreatViewSelectionTypeView";
    }

    @Override
    protected TypeSelectLayout createViewInstance(ThemedReactContext reactContext) {
        return  new TypeSelectLayout(reactContext);
    }

    @ReactProp(name = "defaultValues")
    public void setSrc(TypeSelectLayout view, ReadableMap src) {
            // React Native sends null when JS clears the prop; skipping it leaves the layout with
            // the last values it was given.
            if (src != null) {
                view.updateView(src);
            }
    }

    @ReactProp(name = "alertString")
    public void setAlert(TypeSelectLayout view, String src) {
        // Both null and "" are ignored. React Native passes only changed props, so sending the
        // same text again does not reach this.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
