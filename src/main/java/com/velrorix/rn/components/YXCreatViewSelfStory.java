/*
 * Bridges SelfOperaLayout into React Native as a leaf view. JS props carry a values map and an
 * alert text, which are forwarded to the layout's own methods.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.SelfOperaLayout;

public class YXCreatViewSelfStory extends SimpleViewManager<SelfOperaLayout> {
    @Override
    public String getName() {
        // The registered name differs from the class name, and JS refers to the component only by
        // this string.
        return "YXCreateViewSelfStoryView";
    }

    @Override
    protected SelfOperaLayout createViewInstance(ThemedReactContext reactContext) {
        return  new SelfOperaLayout(reactContext);
    }

    @ReactProp(name = "defaultValues")
    public void setSrc(SelfOperaLayout view, ReadableMap src) {
        // A cleared prop arrives as null and is skipped, so the layout keeps its previous values.
        if (src != null) {
            view.updateView(src);
        }
    }
    @ReactProp(name = "alertString")
    public void setAlert(SelfOperaLayout view, String src) {
        // Both null and "" skip the call, so clearing alertString in JS leaves the layout
        // untouched.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }
}
