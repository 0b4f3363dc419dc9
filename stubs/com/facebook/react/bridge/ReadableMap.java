/*
 * Stand-in for React Native's ReadableMap: a JS object handed to native code. Reading a key that
 * is not there throws.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
