/*
 * Wraps NewOperaLayout as a React Native leaf view with three props: a values map, an alert text
 * and an array of type options. Each is forwarded to a layout method only when it is present.
 */
package com.velrorix.rn.components;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velrorix.rn.layout.NewOperaLayout;

public class YXCreatViewTheaterSetting extends SimpleViewManager<NewOperaLayout> {
    @Override
    public String getName() {
        return "YXCreatViewTheaterSetting";
    }

    @Override
    protected NewOperaLayout createViewInstance(ThemedReactContext reactContext) {
        return  new NewOperaLayout(reactContext);
    }

    @ReactProp(name = "defaultValues")
    public void setSrc(NewOperaLayout view, ReadableMap src) {
        // A null map, sent when JS clears the prop, is skipped so the layout keeps its previous
        // values.
        if (src != null) {
            view.updateView(src);
        }
    }

    @ReactProp(name = "alertString")
    public void setAlert(NewOperaLayout view, String src) {
        // Null and "" are ignored; any other text goes to showTopNoti.
        if (!TextUtils.isEmpty(src)) {
            view.showTopNoti(src);
        }
    }

    @ReactProp(name = "typeSelect")
    public void setSelect(NewOperaLayout view, ReadableArray types) {
        // A null array opens nothing. Any non-null array, even an empty one, goes to
        // showSelectDialog, which must handle that case itself.
        if(types != null){
            view.showSelectDialog(types);
        }
    }
}
