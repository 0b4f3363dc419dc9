/*
 * Adds a main story role. The fields are prefilled from the intent extras story_id, num, title and
 * content, and the right title button posts them with the current login id to the role creation
 * endpoint. The screen closes once the server replies, whether or not the role was created. A
 * network failure shows the error message and keeps the form open.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.base.TTBaseActivity;

import org.json.JSONObject;

/**
 * 添加角色
 */
public class MainPersionAddActivity extends TTBaseActivity{

    private EditText et_num,et_title,et_content;
    /**
     * storyid comes only from the intent and is sent unchanged, while the other three only seed
     * the edit texts.
     */
    private String storyid,num,title,intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_persion_main_add, topContentView);
        et_num=(EditText)findViewById(R.id.et_num);
        et_title=(EditText)findViewById(R.id.et_title);
        et_content=(EditText)findViewById(R.id.et_content);
       // A missing extra yields null, which leaves the matching field empty.
       storyid=getIntent().getStringExtra("story_id");
        num=getIntent().getStringExtra("num");
        title=getIntent().getStringExtra("title");
        intro=getIntent().getStringExtra("content");
        et_num.setText(num);
        et_title.setText(title);
        et_content.setText(intro);
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("添加");
        setTitle("主线角色");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMainPerson();
            }
        });
    }

    /**
     * The edit texts are read and trimmed at send time, so any edits to the prefilled values are
     * what gets posted.
     */
    private void addMainPerson()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
        params.addBodyParameter("storyid", storyid);
        params.addBodyParameter("intro", et_content.getText().toString().trim());
        params.addBodyParameter("title", et_title.getText().toString().trim());
        params.addBodyParameter("num", et_num.getText().toString().trim());
        params.addBodyParameter("token", "1");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/CreateStoryRole", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject bean = new JSONObject(responseInfo.result);
                    // Both branches finish the screen; only the toast differs.
                    if (bean.getString("result").equals("1")) {
                        Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                        MainPersionAddActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                        MainPersionAddActivity.this.finish();
                    }
                } catch (Exception e) {
                    // If the body is not JSON or has no result key, the exception is only logged
                    // and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
