/*
 * Stand-in for React Native's WritableNativeArray: kept in a plain ArrayList instead of native
 * memory.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        mList.add(value);
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
