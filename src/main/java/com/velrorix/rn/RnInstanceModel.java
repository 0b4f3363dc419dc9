/*
 * Builds four ReactInstanceManagers once per process and holds them for the screens. The main,
 * role and self managers come from one builder with RnModulesPackage(false) and differ only in JS
 * module and asset bundle. The detail manager comes from a separate builder with
 * RnModulesPackage(true). Screens fetch a manager and attach a ReactRootView through startReact.
 * stopReact destroys all four and clears the instance, so the next getRnInstanceManager call
 * builds fresh ones.
 */
package com.velrorix.rn;

import android.app.Application;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.shell.MainReactPackage;

public class RnInstanceModel {
    /**
     * Every startReact runs this component name, whichever bundle the manager loads.
     */
    private String RN_COMPONENT_NAME = "YXCreatTheatre";

    private final String RN_MAIN_JS_NAME = "index.android";
    private final String RN_ROLE_JS_NAME = "index.role";
    private final String RN_SELF_JS_NAME = "index.self";
    private final String RN_DETAIL_JS_NAME = "index.detail";

    private final String RN_MAIN_ASSET_BUNDLE = "index.android.bundle";
    private final String RN_ROLE_ASSET_BUNDLE = "index.role.bundle";
    private final String RN_SELF_ASSET_BUNDLE = "index.self.bundle";
    private final String RN_DETAIL_ASSET_BUNDLE = "index.detail.bundle";

    private static volatile RnInstanceModel mInstance;

    private LifecycleState mLifecycleState = LifecycleState.BEFORE_RESUME;

    private ReactInstanceManager mRnManager;
    private ReactInstanceManager mRoleManager;
    private ReactInstanceManager mSelfManager;
    private ReactInstanceManager mDetailManager;

    public static ReactRootView ssDetailView;

    /**
     * With developer support off, each manager loads its JS from the packaged asset bundle named
     * below.
     */
    private boolean getUseDeveloperSupport() {
        return false;
    }

    private RnInstanceModel(Application app) {
        ReactInstanceManager.Builder builder = ReactInstanceManager
                .builder()
                .setApplication(app)
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setInitialLifecycleState(mLifecycleState);
        builder.addPackage(new MainReactPackage());
        builder.addPackage(new RnModulesPackage(false));
        // The builder is reused: each build() takes the module and asset names set just before it,
        // and all three share the same two packages.
        builder.setJSMainModuleName(RN_MAIN_JS_NAME);
        builder.setBundleAssetName(RN_MAIN_ASSET_BUNDLE);
        mRnManager = builder.build();
        builder.setJSMainModuleName(RN_ROLE_JS_NAME);
        builder.setBundleAssetName(RN_ROLE_ASSET_BUNDLE);
        mRoleManager = builder.build();
        builder.setJSMainModuleName(RN_SELF_JS_NAME);
        builder.setBundleAssetName(RN_SELF_ASSET_BUNDLE);
        mSelfManager = builder.build();
        // A second builder is needed because packages added to the first cannot be swapped, and
        // the detail manager needs RnModulesPackage(true).
        ReactInstanceManager.Builder builderDetail = ReactInstanceManager
                .builder()
                .setApplication(app)
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setInitialLifecycleState(mLifecycleState);
        builderDetail.addPackage(new MainReactPackage());
        builderDetail.addPackage(new RnModulesPackage(true));
        builderDetail.setJSMainModuleName(RN_DETAIL_JS_NAME);
        builderDetail.setBundleAssetName(RN_DETAIL_ASSET_BUNDLE);
        mDetailManager = builderDetail.build();
    }

    /**
     * The Application is used only when no instance exists; later calls return the existing model
     * and ignore the argument.
     */
    public static RnInstanceModel getRnInstanceManager(Application app) {
        if (mInstance == null) {
            synchronized (RnInstanceModel.class) {
                mInstance = new RnInstanceModel(app);
            }
        }
        return mInstance;
    }

    public ReactInstanceManager getMainManager() {
        return mRnManager;
    }

    public ReactInstanceManager getRoleManager() {
        return mRoleManager;
    }

    public ReactInstanceManager getPlayManager() {
        return mSelfManager;
    }

    public ReactInstanceManager getDetailManager() {
        return mDetailManager;
    }

    public void startReact(ReactInstanceManager manager, ReactRootView reactRootView) {
        if (reactRootView != null) {
            reactRootView.startReactApplication(manager, RN_COMPONENT_NAME);
        }
    }

    /**
     * Managers still held by open screens are destroyed too; clearing mInstance makes the next
     * lookup rebuild every manager.
     */
    public void stopReact() {
        mRnManager.destroy();
        mSelfManager.destroy();
        mRoleManager.destroy();
        mDetailManager.destroy();
        mInstance = null;
    }
}
