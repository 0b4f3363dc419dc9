/*
 * Registers RoleMakeLayout as a React Native container view via ViewGroupManager, so JS children
 * can be nested inside it. Props forward a values map and an alert text to the layout.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.RoleMakeLayout;

public class YXCreateViewRoleSetting extends  ViewGroupManager<RoleMakeLayout> {

    @Override
    public String getName() {
        // JS must use this exact string to reference the component.
        return "YXCreateViewRoleSetting";
    }

    @Override
    protected RoleMakeLayout createViewInstance(ThemedReactContext reactContext) {
        return  new RoleMakeLayout(reactContext);
    }

    @ReactProp(name="defaultValues")
    public void setSrc(RoleMakeLayout view, ReadableMap src){
        // A null map, sent when JS clears the prop, is skipped and the layout keeps its last
        // values.
        if (src != null) {
            view.updateView(src);
        }
    }
    @ReactProp(name = "alertString")
    public void setAlert(RoleMakeLayout view, String src) {
        // Null and "" are ignored; only non-empty text reaches the layout.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
