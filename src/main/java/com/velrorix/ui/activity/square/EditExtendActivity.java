/*
 * Edits the user's expand-list declaration shown on the square. It takes the current entry from
 * the SquareListManager singleton and prefills the editor with it. On save, it either creates a
 * new topic with a PUT request when no entry exists, or asks the manager to modify the existing
 * one. Network results come back as messages to mHandler, where code 1 updates the cached entry,
 * returns RESULT_OK and finishes. Code 5 reports a network failure and keeps the screen open.
 */
package com.velrorix.ui.activity.square;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareListManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EditExtendActivity extends TTBaseActivity {

    private EditText mEdit;
    /**
     * Snapshot of the cached entry taken in onCreate. Null switches saving to the create path.
     */
    private SquareListJsonBean.SquareListEntity mExtendEntity;

    private SquareListManager mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = SquareListManager.getInstance();
        // The layout is inflated into the base class's topContentView, not set with
        // setContentView.
        LayoutInflater.from(this).inflate(R.layout.activity_edit_extend, topContentView);
        mExtendEntity = mHelper.getExTopic();
        initRes();
    }

    private void initRes() {
        setTitle("编辑扩列宣言");
        setLeftButton(R.drawable.back_default_btn);
        topRightBtn.setVisibility(View.VISIBLE);
        topRightBtn.setImageResource(R.drawable.ic_extend_edited);
        topRightBtn.setPadding(0, 0, 0, 0);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mEdit.getText().toString();
                // Only empty text is rejected; whitespace-only text passes this check.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (mExtendEntity == null) {
                        createTopic(s);
                    } else {
                        // Compared against the snapshot. For example, cached "hello" and typed
                        // "hello" gives a toast and no request.
                        if (s.equals(mExtendEntity.getContent())) {
                            Toast.makeText(getApplicationContext(), "内容未修改", Toast.LENGTH_SHORT).show();
                        } else {
                            // The topic id is read again from the manager, and mHandler is handed
                            // over for the result.
                            mHelper.modifyContent(mHelper.getExTopic().getTopicID(), mEdit.getText().toString(), mHandler);
                        }
                    }
                }
                // Runs on every save tap, whichever branch was taken, including the rejected ones.
                closeInput();
            }
        });


        mEdit = (EditText) findViewById(R.id.et_edit_topic);
        // Prefills only when cached text exists; otherwise the editor keeps its layout default.
        if (mExtendEntity != null && !TextUtils.isEmpty(mExtendEntity.getContent())) {
            mEdit.setText(mExtendEntity.getContent());
        }
    }

    private void closeInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void createTopic(final String content) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("title", "扩列宣言");
        // Fixed request values sent with every create.
        params.addParams("token", "1");
        params.addParams("content", content);
        params.addParams("freshman", "1");
        params.addParams("images", "{}");
        OkHttpClientManager.putAsy("http://topic-server.example/api/v3/topic/create", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        mHandler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            String result = new JSONObject(response).getString("result");
                            // Only result "100" posts a message. Other results and unparsable JSON
                            // produce nothing, so the screen just stays open.
                            if ("100".equals(result)) {
                                // The typed content travels as msg.obj, so the handler can update
                                // the cache without reading the editor again.
                                mHandler.obtainMessage(1, content).sendToTarget();

                            }
                        } catch (JSONException e) {
                        }
                    }
                }, null);
    }

    /**
     * Created at construction time, before onCreate, so the click listeners and callbacks above
     * can safely reference it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    if (msg.obj != null) {
                        // After a create, the cached entry may still be null; then only the toast,
                        // result and finish happen.
                        if (mHelper.getExTopic() != null) {
                            mHelper.getExTopic().setContent(msg.obj.toString());
                        }
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case 5:
                    // The screen is left open so the user can save again.
                    Toast.makeText(getApplicationContext(), "网络缓慢，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
}
