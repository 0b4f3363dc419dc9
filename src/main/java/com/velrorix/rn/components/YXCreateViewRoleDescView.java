/*
 * Exposes PropsSetLayout to React Native as a leaf view, forwarding a values map and an alert text
 * from JS props to the layout.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.PropsSetLayout;

public class YXCreateViewRoleDescView extends SimpleViewManager<PropsSetLayout> {

    @Override
    public String getName() {
        return "YXCreateViewRoleDescView";
    }

    @Override
    protected PropsSetLayout createViewInstance(ThemedReactContext reactContext) {
        return  new PropsSetLayout(reactContext);
    }

    @ReactProp(name="defaultValues")
    public void setSrc(PropsSetLayout view,ReadableMap src){
        // There is no null check here, so clearing defaultValues in JS calls updateView with null.
        view.updateView(src);
    }

    @Override
    public void updateExtraData(PropsSetLayout root, Object extraData) {
        // Only defers to the base manager, so extra data from the shadow node gets the default
        // handling.
        super.updateExtraData(root, extraData);
    }

    @ReactProp(name = "alertString")
    public void setAlert(PropsSetLayout view, String src) {
        // Null and "" are ignored; only non-empty text reaches the layout.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
