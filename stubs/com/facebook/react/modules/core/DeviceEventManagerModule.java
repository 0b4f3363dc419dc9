/*
 * Stand-in for React Native's DeviceEventManagerModule, reduced to its JS-side emitter: native code
 * sends app-wide events to JS listeners through it (ReactContext.getJSModule).
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
