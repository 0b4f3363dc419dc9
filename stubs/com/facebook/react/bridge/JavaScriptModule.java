/*
 * Stand-in for React Native's JavaScriptModule: marks an interface that JS implements and native
 * code calls through ReactContext.getJSModule.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
