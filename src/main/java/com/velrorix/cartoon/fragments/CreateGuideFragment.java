/*
 * Lets the user write text for a new topic, publishes it with an asynchronous PUT, and closes the
 * host activity. It reuses the InfoBaseFragment frame but hides its top bar. setData may be called
 * before the views exist, so the strings are kept in fields and copied into the inputs by
 * onResume. Pressing next checks the content, starts createTopic and at once finishes the activity
 * with RESULT_OK. The server reply therefore arrives while the screen is closing, and it reports
 * back only through the shared toast and an EventBus event.
 */
package com.velrorix.cartoon.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGuideFragment extends InfoBaseFragment implements View.OnClickListener {

    /**
     * One toast is built in initViews and reused by every callback, so a new message replaces the
     * text of the last one instead of queueing another toast.
     */
    private Toast mToast;
    private EditText mTitle;
    private EditText mContent;
    /**
     * These hold the values passed to setData until onResume. A null or empty value leaves the
     * matching field as the layout or the user left it.
     */
    private String dTitle;
    private String dContent;

    public CreateGuideFragment() {

    }

    @Override
    protected void initViews() {
        mTopBar.setVisibility(View.GONE);

        // Because a non-null root is given, the layout is attached to the base fragment's
        // mContainer and the root itself is returned. The findViewById calls below therefore
        // search that container.
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_guide_create,mContainer);
        infoView.findViewById(R.id.iv_guide_skip).setOnClickListener(this);
        infoView.findViewById(R.id.iv_guide_next).setOnClickListener(this);
        infoView.findViewById(R.id.iv_guide_cancel).setOnClickListener(this);

        mToast = Toast.makeText(getActivity(),"", Toast.LENGTH_SHORT);
        mTitle = (EditText) infoView.findViewById(R.id.et_title_create);
        mContent = (EditText)infoView.findViewById(R.id.et_topic_create);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(dTitle)){
            mTitle.setText(dTitle);
        }
        if (!TextUtils.isEmpty(dContent)){
            mContent.setText(dContent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_guide_skip:
                // Skip leaves without sending anything and reports RESULT_CANCELED to whoever
                // started the activity.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;

            case R.id.iv_guide_cancel:
                // The keyboard is hidden first. The base finish() then either pops one back-stack
                // entry or, when the stack is empty, closes the activity.
                closeInput();
                finish();
                break;

            case R.id.iv_guide_next:
                String content = mContent.getText().toString();
                // Only the content field is checked. Whitespace-only text passes, because
                // TextUtils.isEmpty only tests for null or zero length.
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
                }
                else{
                    createTopic(content);

                    // RESULT_OK is set before the asynchronous request completes, so the caller
                    // sees success even if the server later rejects the topic.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
        }

    }

    private void closeInput(){
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setData(String title,String content){
         dTitle = title;
         dContent = content;
    }

    // 创建话题
    private void createTopic(String content){
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // All parameters are sent as strings. Only content comes from user input; title, token,
        // freshman and images are fixed values.
        params.addParams("title","扩列宣言");
        params.addParams("token", "1");
        params.addParams("content", content);
        params.addParams("freshman", "1");
        params.addParams("images", "{}");

        mToast.setDuration(Toast.LENGTH_SHORT);
        OkHttpClientManager.putAsy("http://star.host.example/api/v3/topic/create", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mToast.setText("网络异常");
                mToast.show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not JSON, or that has no "result" key, throws JSONException
                    // and shows the same message as a network failure.
                    String result = new JSONObject(response).getString("result");
                    // The event is posted only for a result of "100". Any other result code ends
                    // silently, with no toast.
                    if ("100".equals(result)){
                        CreateStoryTopicEvent event = new CreateStoryTopicEvent();
                        event.eventType = CreateStoryTopicEvent.Event.TYPE_CREATE_TOPIC;
                        EventBus.getDefault().post(event);

                        mToast.setText("扩列宣言发布成功！");
                        mToast.show();
                    }

                } catch (JSONException e) {
                    mToast.setText("网络异常");
                    mToast.show();
                }
            }
        }, null);
    }
}
