/*
 * Stand-in for React Native's ReactInstanceManager. The JS engine is native and the JS bundles are
 * not shipped, so no JS runs: the first root view started on a manager builds its
 * ReactApplicationContext and creates every package's native modules and view managers on it, and
 * the host activity's resume/pause/back calls are kept as the real host keeps them. The bundle and
 * module names given to the builder are accepted and not loaded.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final DevSupportManager mDevSupportManager;
    private LifecycleState mLifecycleState;

    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private ReactApplicationContext mCurrentReactContext;
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();

    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = new ArrayList<>(builder.mPackages);
        mDevSupportManager = new DevSupportManager(builder.mUseDeveloperSupport);
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext == null) {
            // The context is built at once on the caller's thread, where React Native builds it in
            // the background and hands it over later.
            createReactContext();
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    private void createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        reactContext.setCurrentActivity(mCurrentActivity);
        for (ReactPackage reactPackage : mPackages) {
            mNativeModules.addAll(reactPackage.createNativeModules(reactContext));
            mViewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        mCurrentReactContext = reactContext;
    }

    /**
     * The context the first started root view built; null before that.
     */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mLifecycleState = LifecycleState.RESUMED;
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.setCurrentActivity(activity);
        }
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mDefaultBackButtonImpl = null;
        mCurrentActivity = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.setCurrentActivity(null);
        }
    }

    public void onHostDestroy() {
        // Here this is only a pause, whereas React Native's manager also moves to its
        // BEFORE_CREATE state and tells the context's lifecycle listeners of the destroy.
        onHostPause();
    }

    /**
     * Ends this instance: the host is let go and the context, its modules and view managers are dropped.
     */
    public void destroy() {
        onHostDestroy();
        mAttachedRootViews.clear();
        mNativeModules.clear();
        mViewManagers.clear();
        mCurrentReactContext = null;
    }

    /**
     * JS would get the press first; with no JS to consume it, it goes straight back to the host's
     * default handling.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to modules that listen for them; none of the app's modules does.
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        // The dev menu drives the JS engine, which does not run in the stand-in.
    }

    public static class Builder {
        private Application mApplication;
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_RESUME;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            return this;
        }

        /**
         * Nothing is checked here, while React Native's builder throws when no application has
         * been set.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
