/*
 * Stand-in for React Native's WritableMap: a map native code fills to hand to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);

    /**
     * Copies every entry of source into this map, replacing entries with the same key.
     */
    void merge(ReadableMap source);
}
