/*
 * Variant of SquareListFragment for the wall list: it keeps the parent's paging and refresh, swaps
 * the request url and puts a header for the user's own entry above the list. Each successful
 * reply's "mine" object fills that header and is handed to SquareListManager. The header's buttons
 * send messages to mHandler, which posts an on-wall or off-wall change or opens
 * EditExtendActivity. After editing or a successful wall change the list is refreshed from the
 * first page.
 */
package com.velrorix.ui.fragment.square;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareListManager;
import com.velrorix.ui.activity.square.EditExtendActivity;
import com.velrorix.ui.customview.ExTopicView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场“扩列墙”：顶部是自己的扩列宣言（编辑、上墙、下墙），下面是墙上的扩列宣言
 */
public class SquareExFragment extends SquareListFragment {
    private ExTopicView mMine;

    /**
     * ExTopicView 的操作：3 上墙，4 下墙（obj 为 topicID），6 去填写扩列宣言
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; for 3 and 4 msg.obj must be non-null, since
            // toString is called on it.
            switch (msg.what) {
                case 3:
                    setOnWall(msg.obj.toString(), "1");
                    break;
                case 4:
                    setOnWall(msg.obj.toString(), "0");
                    break;
                case 6:
                    openEdit();
                    break;
            }
        }
    };

    @Override
    protected void initList() {
        // Called by SquareListFragment before setAdapter, so the header is in place when the
        // adapter is attached.
        mAdapter.setExlist();
        mMine = new ExTopicView(getActivity());
        // Hidden until the first reply supplies the user's own entry.
        mMine.setVisibility(View.GONE);
        mMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdit();
            }
        });
        // Added as not selectable, so taps reach its own click listener, and the parent's
        // onItemClick subtracts the header count.
        mListView.addHeaderView(mMine, null, false);
    }

    @Override
    protected String getUrl() {
        return "http://topic-server.example/api/v3/topic/wall/list?order=%s&index=%s&count=%s";
    }

    @Override
    protected void onReceive(JSONObject js) throws JSONException {
        // Runs on every successful page, before the topics are parsed; a missing "mine" object
        // throws JSONException, so the parent shows the network error toast and skips that page's
        // topics.
        SquareListJsonBean.SquareListEntity mine = new Gson().fromJson(js.getJSONObject("mine").toString(),
                SquareListJsonBean.SquareListEntity.class);
        // 还没写过扩列宣言时没有 topicID，编辑页据此新建
        SquareListManager.getInstance().setExTopic(TextUtils.isEmpty(mine.getTopicID()) ? null : mine);
        mMine.setData(mine, mHandler);
        mMine.setVisibility(View.VISIBLE);
    }

    private void openEdit() {
        // Uses request code 1, the code onActivityResult checks.
        startActivityForResult(new Intent(getActivity(), EditExtendActivity.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any result code, a cancelled edit included, but only while the view
        // exists.
        if (requestCode == 1 && mListView != null) {
            refresh();
        }
    }

    private void setOnWall(String topicId, String operation) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("topicID", topicId);
        params.addParams("token", "1");
        // operation "1" puts the topic on the wall and "0" takes it off, as chosen by the handler.
        params.addParams("operation", operation);
        OkHttpClientManager.postAsy("http://topic-server.example/api/v3/topic/wall", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (mListView != null)
                    Toast.makeText(getActivity(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // A reply that arrives after the view is gone is dropped.
                if (mListView == null)
                    return;
                try {
                    JSONObject js = new JSONObject(response);
                    // Only result "100" counts as success; other results show the server's
                    // describe text.
                    if ("100".equals(js.getString("result"))) {
                        refresh();
                    } else {
                        Toast.makeText(getActivity(), js.optString("describe"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
