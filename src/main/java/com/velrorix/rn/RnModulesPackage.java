/*
 * Gives React Native the native modules and view managers for one bundle kind, decided by the flag
 * passed to the constructor. RnInstanceModel is presumably what builds one package per instance
 * manager, so the detail instance and the create instances each see only their own set. No
 * JavaScript modules are registered.
 */
package com.velrorix.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velrorix.rn.components.YXCreatViewSelectionTypeView;
import com.velrorix.rn.components.YXCreatViewSelfStory;
import com.velrorix.rn.components.YXCreatViewTheaterSetting;
import com.velrorix.rn.components.YXCreateViewAddRoleDescView;
import com.velrorix.rn.components.YXCreateViewRoleDescView;
import com.velrorix.rn.components.YXCreateViewRoleSelect;
import com.velrorix.rn.components.YXCreateViewRoleSetting;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.rn.components.YXRNCommponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's native side of its bundles. The detail bundle (detail true) gets the YXTheaterDetail
 * module; the create bundles (main, role, self) get YXRNCommponent and the create views.
 */
public class RnModulesPackage implements ReactPackage {
    /**
     * Fixed at construction; each method checks it, so one package never mixes both sets.
     */
    private boolean mDetail;

    public RnModulesPackage(boolean detail) {
        mDetail = detail;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        if (mDetail) {
            // The detail module comes from its own buildInstance factory, while YXRNCommponent is
            // created directly for each call.
            modules.add(YXRNComDetail.buildInstance(reactContext));
        } else {
            modules.add(new YXRNCommponent(reactContext));
        }
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // No JavaScript modules are called from native code through this package.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        // The detail bundle gets no custom views; all seven managers belong to the create bundles.
        if (!mDetail) {
            managers.add(new YXCreatViewSelectionTypeView());
            managers.add(new YXCreatViewSelfStory());
            managers.add(new YXCreatViewTheaterSetting());
            managers.add(new YXCreateViewAddRoleDescView());
            managers.add(new YXCreateViewRoleDescView());
            managers.add(new YXCreateViewRoleSelect());
            managers.add(new YXCreateViewRoleSetting());
        }
        return managers;
    }
}
