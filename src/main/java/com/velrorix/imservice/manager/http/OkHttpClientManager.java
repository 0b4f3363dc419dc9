/*
 * Wraps a single OkHttpClient for GET, POST and PUT calls with form bodies. Each call builds its
 * request in buildRequest (common headers first, then per-request ones), enqueues it, and
 * deliveryResult reads the body on OkHttp's thread before posting onResponse or onError to the
 * main looper. The common headers live in mHeaders, which is shared by all callers and locked on
 * itself. Requests built before buildAllHttpHeaders or addHeaderUid has run go out without those
 * headers.
 */
package com.velrorix.imservice.manager.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One OkHttp client for the app's form requests. Every request carries the common headers (uid
 * after login, user agent, device id, market); callbacks run on the main thread, and a reply
 * with a non-2xx status goes to onError.
 */
public class OkHttpClientManager {
    /**
     * Public so other code can refer to the uid header by name; the other header names are
     * private.
     */
    public static final String HEADER_UID = "uid";
    private static final String HEADER_AGENT = "User-Agent";
    private static final String HEADER_DEVICE = "Device-Id";
    private static final String HEADER_MARKET = "Market";

    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    /**
     * LinkedHashMap keeps insertion order, so headers reach each request in the order their names
     * were first put. Every read and write locks on this map because headers may be added from any
     * thread while requests are being built.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    /**
     * Each of these three stays empty until buildAllHttpHeaders runs. The getters return these
     * fields, not the map.
     */
    private String header_agent = "";
    private String header_device = "";
    private String header_market = "";

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Bound to the main looper, so every callback posted through it runs on the UI thread,
        // whichever thread OkHttp answers on.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily created singleton. The lock makes two simultaneous first calls create only one
     * instance.
     */
    public static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null)
                    mInstance = new OkHttpClientManager();
            }
        }
        return mInstance;
    }

    /**
     * 保存当前用户的id，之后的请求都带上该header
     */
    public void addHeaderUid(String uid) {
        // put replaces any earlier uid, so logging in as another user switches the header for
        // requests built afterwards. Requests already built keep the old value.
        synchronized (mHeaders) {
            mHeaders.put(HEADER_UID, uid);
        }
    }

    public void buildAllHttpHeaders(Context context) {
        String version = "";
        try {
            // If the package info cannot be found, version stays empty and the user agent's name
            // part ends in "/".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Example: package a.b, version 2.1, Android 9 on model X gives "a.b/2.1 (Android 9; X)".
        header_agent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
        // Both the device id and the installer package can be null (an app installed outside a
        // store has no installer). They are replaced with "" so the header map never holds null.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        header_device = device == null ? "" : device;
        String market = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        header_market = market == null ? "" : market;
        // All three are put under one lock, and buildRequest takes the same lock, so a request
        // sees either all of the old values or all of the new ones.
        synchronized (mHeaders) {
            mHeaders.put(HEADER_AGENT, header_agent);
            mHeaders.put(HEADER_DEVICE, header_device);
            mHeaders.put(HEADER_MARKET, header_market);
        }
    }

    public String getHeader_agent() {
        return header_agent;
    }

    public String getHeader_device() {
        return header_device;
    }

    public String getHeader_market() {
        return header_market;
    }

    /**
     * 异步的get请求
     */
    public static void getAsyn(String url, ResultCallback callback) {
        // Passing null headers makes buildRequest add only the common ones. No method is set, so
        // OkHttp sends GET.
        OkHttpClientManager manager = getInstance();
        manager.deliveryResult(callback, manager.buildRequest(url, null).build());
    }

    /**
     * 异步的post请求，form表单形式上传参数
     */
    public static void postAsy(String url, Map<String, String> params, ResultCallback callback) {
        // Delegates with no extra headers.
        postAsy(url, params, callback, null);
    }

    public static void postAsy(String url, Map<String, String> params, ResultCallback callback,
                               Map<String, String> headers) {
        OkHttpClientManager manager = getInstance();
        // The call is enqueued, so this returns at once and the result arrives later through the
        // callback on the main thread.
        manager.deliveryResult(callback, manager.buildRequest(url, headers).post(buildForm(params)).build());
    }

    /**
     * 异步的put请求，form表单形式上传参数
     */
    public static void putAsy(String url, Map<String, String> params, ResultCallback callback,
                              Map<String, String> headers) {
        OkHttpClientManager manager = getInstance();
        // Same path as postAsy, but with PUT as the method.
        manager.deliveryResult(callback, manager.buildRequest(url, headers).put(buildForm(params)).build());
    }

    private static RequestBody buildForm(Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Null params give an empty form body rather than an error, so a POST or PUT still carries
        // a body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries are added in the map's iteration order, so a LinkedHashMap such as
                // RequestParams keeps the order the caller used.
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * The common headers first; a header given with the request replaces one of the same name.
     */
    private Request.Builder buildRequest(String url, Map<String, String> headers) {
        // An unparsable URL makes OkHttp throw here, on the caller's thread, before anything is
        // enqueued.
        Request.Builder builder = new Request.Builder().url(url);
        synchronized (mHeaders) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // header() replaces rather than appends, so each name is sent once. The lock is
                // held only while copying the common headers.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Example: common Market "x" plus headers {Market: "y"} sends Market "y".
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private void deliveryResult(final ResultCallback callback, Request request) {
        // enqueue runs the call on OkHttp's worker threads. Both outcomes below go through
        // mDelivery to reach the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Connection failures and timeouts land here, together with the request that
                // failed.
                sendFailedCallback(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check so that a failed reply's text can
                    // go into the error. string() reads the whole body into memory.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        sendSuccessCallback(callback, body);
                    } else {
                        // Example: a 404 with body "not found" reaches onError as an IOException
                        // with message "HTTP 404: not found".
                        sendFailedCallback(callback, response.request(),
                                new IOException("HTTP " + response.code() + ": " + body));
                    }
                } catch (IOException e) {
                    // A read failure part-way through the body is reported as an error too, so
                    // every path through onResponse ends in exactly one callback.
                    sendFailedCallback(callback, response.request(), e);
                }
            }
        });
    }

    private void sendFailedCallback(final ResultCallback callback, final Request request, final Exception e) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the result is then dropped.
                if (callback != null)
                    callback.onError(request, e);
            }
        });
    }

    private void sendSuccessCallback(final ResultCallback callback, final String response) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onResponse(response);
            }
        });
    }

    /**
     * 请求参数
     */
    public static class RequestParams {
        /**
         * LinkedHashMap, so buildForm sends fields in the order they were added. Adding the same
         * key again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public void addParams(String key, String value) {
            params.put(key, value);
        }

        public Map<String, String> getParams() {
            // Returns the live map, not a copy.
            return params;
        }
    }

    /**
     * T is the reply body as a String.
     */
    public static abstract class ResultCallback<T> {
        /**
         * Runs on the main thread for network errors, body read errors and non-2xx replies.
         */
        public abstract void onError(Request request, Exception e);

        /**
         * Runs on the main thread with the full body of a 2xx reply.
         */
        public abstract void onResponse(T response);
    }
}
