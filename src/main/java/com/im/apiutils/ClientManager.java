/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and reports the results to a
 * ClientResponse callback. A caller gets the singleton from getInstance, may store a token with
 * setCurrentToken, then calls get, post or put. Each of these builds a Request from getRequest,
 * which stamps the token as the Authentication header, and deliveryResult enqueues it. The token
 * and the in-memory cookie store are shared by every request, so a token set later applies only to
 * requests built afterwards. Callbacks run on OkHttp's background threads, not on the caller's
 * thread.
 */
package com.im.apiutils;

import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {
    /**
     * The body type for both PUT overloads, so they send UTF-8 JSON.
     */
    public final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static ClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * Starts empty, so requests made before setCurrentToken send an Authentication header with an
     * empty value rather than no header at all.
     */
    private String currentToken = "";

    private ClientManager() {
        mOkHttpClient = new OkHttpClient();
        // A null store gives the CookieManager its default in-memory store. ACCEPT_ORIGINAL_SERVER
        // keeps only cookies whose domain matches the responding host, and these are resent on
        // later calls for as long as the process runs.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        mOkHttpClient.setCookieHandler(cookieManager);
    }

    public void get(String url, final ClientResponse callback) {
        Request request = buildGetRequest(url);
        deliveryResult(callback, request);
    }

    /**
     * params must be non-null, because buildPostRequest iterates over its key set.
     */
    public void post(String url, HashMap<String, String> params, final ClientResponse callback) {
        Request request = buildPostRequest(url, params);
        deliveryResult(callback, request);
    }

    public void put(String url, HashMap<String, String> params, final ClientResponse callback) {
        Request request = buildPutRequest(url, params);
        deliveryResult(callback, request);
    }

    /**
     * The overload is chosen at compile time. A map whose static type is HashMap goes to the
     * JSONObject version above, while anything typed as Object, even a map, is serialized by Gson.
     */
    public void put(String url, Object data, final ClientResponse callback) {
        Request request = buildPutRequest(url, data);
        deliveryResult(callback, request);
    }

    /**
     * 设置当前用户的Token
     *
     * @param token
     */
    public void setCurrentToken(String token) {
        this.currentToken = token;
    }

    /**
     * 实现单例模式
     *
     * @return
     */
    public static ClientManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each creating a client.
        if (mInstance == null) {
            synchronized (ClientManager.class) {
                if (mInstance == null)
                    mInstance = new ClientManager();
            }

        }
        return mInstance;
    }

    private Request buildGetRequest(String url) {
        // Passes null, so no headers are added besides Authentication.
        return getRequest(null).url(url).build();
    }

    /**
     * 采用form 表单形式上传参数
     *
     * @param url
     * @param params
     * @return request
     */
    private Request buildPostRequest(String url, HashMap<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each entry becomes a url-encoded form field, in the HashMap's iteration order rather
        // than insertion order.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        RequestBody requestBody = builder.build();
        return getRequest(null).url(url).post(requestBody).build();
    }

    /**
     * 采用json形式上传
     *
     * @param url
     * @param params
     * @return
     */
    private Request buildPutRequest(String url, HashMap<String, String> params) {

        JSONObject jo = new JSONObject();
        // If a put throws, the exception is printed and the body is still sent with whichever keys
        // were added before the failure.
        try {
            for (String key : params.keySet()) {
                jo.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(JSON, jo.toString());
        return getRequest(null).url(url).put(requestBody).build();
    }

    /**
     * 采用json形式上传
     *
     * @param url
     * @param object
     * @return
     */
    private Request buildPutRequest(String url, Object object) {
        // A new Gson per call turns the object's fields into the JSON body.
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(object));
        return getRequest(null).url(url).put(requestBody).build();

    }

    private Request.Builder getRequest(HashMap<String, String> maps) {
        Request.Builder builder = new Request.Builder();
        // Optional extra headers are added first; every caller in this class passes null, so for
        // them this loop never runs.
        if (maps != null && maps.size() > 0) {
            for (String key : maps.keySet()) {
                builder.addHeader(key, maps.get(key));
            }

        }
        // The token is read when the request is built, so the header carries whatever token is
        // current at that moment.
        builder.addHeader("Authentication", currentToken);
        return builder;

    }

    private void deliveryResult(final ClientResponse callback, Request request) {

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only transport failures arrive here; HTTP error statuses come through
                // onResponse.
                if (callback != null)
                    callback.onFailed(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                try {
                    // The body is read in full before the callback check, so it is consumed even
                    // when no callback was given.
                    String result = response.body().string();
                    if (callback != null) {
                        // Only exactly 200 counts as success; for example, a 201 or a 404 goes to
                        // onError with the raw body text.
                        if (response.code() == 200) {
                            // When getType names a type other than String, Gson parses the body
                            // into that type; a null type or String.class hands over the raw text.
                            if (callback.getType() != null && callback.getType() != String.class) {
                                callback.onSucess(new Gson().fromJson(result, callback.getType()));
                            } else {
                                callback.onSucess(result);
                            }

                        } else {
                            callback.onError(response.code(), result);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the block lands here, including a Gson parse failure or one
                    // thrown by the callback's own onSucess. It is reported as onError with the
                    // HTTP code and a fixed message.
                    if (callback != null)
                        callback.onError(response.code(), "网络错误，请稍后重试！");

                }


            }
        });
    }

    /**
     * 异步下载文件
     *
     * @param url
     * @param picPath
     */
    private void _downloadAsyn(final String url, final String picPath, final ClientResponse<String> callback) {
        // Built directly rather than through getRequest, so the download carries no Authentication
        // header; cookies still apply through the shared client.
        final Request request = new Request.Builder()
                .url(url)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 下载失败
                if (callback != null)
                    callback.onFailed(request, e);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    File file = new File(picPath);
                    // Opens picPath for writing, which replaces any existing file content.
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // On success the callback receives the file path, not the content.
                    if (callback != null)
                        callback.onSucess(picPath);
                } catch (IOException e) {
                    if (callback != null)
                        callback.onFailed(response.request(), e);
                } finally {
                    // Each stream is closed in its own try, so a failure while closing the input
                    // does not skip closing the output.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * T must match what getType returns. deliveryResult passes a Gson-parsed object when the type
     * is set and is not String, and otherwise the raw body string.
     */
    public interface ClientResponse<T> {
        void onSucess(T date);

        void onFailed(Request request, IOException e);

        void onError(int errorCode, String msg);

        Type getType();
    }

}
