/*
 * Stand-in for React Native's NativeModule: a native object JS calls under its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
