/*
 * Stand-in for React Native's RCTEventEmitter: sends a view's event to the JS component whose tag
 * is the view's id (ReactContext.getJSModule).
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
