/*
 * Registers RolePropsLayout as a React Native container view. Because it extends ViewGroupManager,
 * JS can nest child components inside it.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.RolePropsLayout;

public class YXCreateViewAddRoleDescView extends ViewGroupManager<RolePropsLayout> {

    @Override
    public String getName() {
        // JS must use this exact string to reference the component.
        return "YXCreateViewAddRoleDescView";
    }

    @Override
    protected RolePropsLayout createViewInstance(ThemedReactContext reactContext) {
        return  new RolePropsLayout(reactContext);
    }

    @ReactProp(name="defaultValues")
    public void setSrc(RolePropsLayout view, ReadableMap src){
        // Unlike the alert setter, this forwards the map unchecked, so a null reaches updateView
        // when JS clears defaultValues.
        view.updateView(src);
    }

    @ReactProp(name = "alertString")
    public void setAlert(RolePropsLayout view, String src) {
        // Null and "" are ignored, so only non-empty text reaches showTopNoti.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
