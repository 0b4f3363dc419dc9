/*
 * Stand-in for React Native's WritableNativeMap: kept in a plain LinkedHashMap instead of native
 * memory. Numbers read back with getInt whatever number type they were put as.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mMap = new LinkedHashMap<>();

    private Object value(String name) {
        if (!mMap.containsKey(name)) {
            // A missing key throws IllegalArgumentException here, where React Native throws its
            // own NoSuchKeyException.
            throw new IllegalArgumentException("No such key: " + name);
        }
        return mMap.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) value(name)).intValue();
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mMap.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        mMap.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        mMap.putAll(((WritableNativeMap) source).mMap);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
