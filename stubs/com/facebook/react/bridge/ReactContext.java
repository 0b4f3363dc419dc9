/*
 * Stand-in for React Native's ReactContext: a Context wrapper that knows the activity its manager
 * was last resumed with (null while paused) and hands out the JS modules native code calls. No JS
 * runs here, so a call on a JS module reaches no listener; each is kept, in order, as
 * {method name, arguments...} in getJSCalls().
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private Activity mCurrentActivity;
    private final List<Object[]> mJSCalls = Collections.synchronizedList(new ArrayList<Object[]>());

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Each call makes a fresh proxy, all sharing this context's list; a method with a return value
     * gets null back.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        int n = args == null ? 0 : args.length;
                        Object[] call = new Object[n + 1];
                        call[0] = method.getName();
                        if (n > 0) {
                            System.arraycopy(args, 0, call, 1, n);
                        }
                        mJSCalls.add(call);
                        return null;
                    }
                }));
    }

    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }
}
