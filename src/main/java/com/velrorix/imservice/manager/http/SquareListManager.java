/*
 * Singleton holding the current user's extend topic and sending edits to its content as a form
 * PUT. modifyContent reports back through an Android Handler, whose messages arrive from
 * OkHttpClientManager's main-thread callbacks.
 */
package com.velrorix.imservice.manager.http;

import android.os.Handler;

import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The square's extend topic (扩列宣言) of the current user, and its edit.
 */
public class SquareListManager {
    private static SquareListManager instance;
    private SquareListJsonBean.SquareListEntity mExTopic;

    public static SquareListManager getInstance() {
        if (instance == null) {
            synchronized (SquareListManager.class) {
                if (instance == null) {
                    instance = new SquareListManager();
                }
            }
        }
        return instance;
    }

    private SquareListManager() {
    }

    /**
     * null while the user has no extend topic.
     */
    public SquareListJsonBean.SquareListEntity getExTopic() {
        return mExTopic;
    }

    /**
     * Set by the wall page (SquareExFragment) from the server's answer.
     */
    public void setExTopic(SquareListJsonBean.SquareListEntity exTopic) {
        mExTopic = exTopic;
    }

    /**
     * On success (result "100") the handler gets what 1 with the new content; on a network error
     * what 5.
     */
    public void modifyContent(String topicId, final String content, final Handler handler) {
        // RequestParams keeps insertion order, so the form goes out as topicID, token, content.
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("topicID", topicId);
        params.addParams("token", "1");
        params.addParams("content", content);
        // Null extra headers, so only OkHttpClientManager's common headers are sent.
        OkHttpClientManager.putAsy("http://topic-server.example/api/v3/topic/update", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Any error, including a non-2xx status, sends what 5 with no object. The
                        // handler cannot tell a connection failure from a server error.
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Example: {"result":"100"} sends what 1. Any other result, a body
                            // that is not JSON, or one without a result key sends no message at
                            // all.
                            if ("100".equals(new JSONObject(response).getString("result"))) {
                                // The content comes from the captured parameter, not from the
                                // reply. mExTopic is not updated here.
                                handler.obtainMessage(1, content).sendToTarget();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, null);
    }
}
