/*
 * Exposes RoleSelectLayout to React Native as a leaf view, passing a values map and an alert text
 * from JS props to the layout.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.RoleSelectLayout;

public class YXCreateViewRoleSelect extends SimpleViewManager<RoleSelectLayout> {
    @Override
    public String getName() {
        // The registered name differs from the class name, and JS must require the component by
        // this string.
        return "YXCreatViewSelectRoleTypeView";
    }

    @Override
    protected RoleSelectLayout createViewInstance(ThemedReactContext reactContext) {
        return  new RoleSelectLayout(reactContext);
    }
    @ReactProp(name = "defaultValues")
    public void setSrc(RoleSelectLayout view, ReadableMap src) {
        // A cleared prop arrives as null and is skipped, so the layout keeps its last values.
        if (src != null) {
            view.updateView(src);
        }
    }


    @ReactProp(name = "alertString")
    public void setAlert(RoleSelectLayout view, String src) {
        // Null and "" are ignored; only non-empty text goes to showTopNoti.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
