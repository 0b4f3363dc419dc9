/*
 * Stand-in for React Native's ReactPackage: a set of native modules and view managers that a
 * ReactInstanceManager creates for each context it builds (see ReactInstanceManager).
 */
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    /**
     * Interfaces that JS implements. No JS runs in the stand-in, so the host does not ask for them.
     */
    List<Class<? extends JavaScriptModule>> createJSModules();

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
