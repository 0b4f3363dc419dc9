/*
 * Stand-in for React Native's LifecycleState: where the host activity of a ReactInstanceManager
 * stands. React Native cannot run here, see ReactInstanceManager.
 */
package com.facebook.react;

/**
 * Lacks React Native's BEFORE_CREATE state.
 */
public enum LifecycleState {
    BEFORE_RESUME,
    RESUMED
}
