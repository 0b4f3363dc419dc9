/*
 * Lets the user switch a story's read permission with one checkbox, saving the choice locally and
 * on the server. onCreate reads the story id and current permission and sets the box before
 * attaching the listener. Each toggle stores a boolean under the story id in shared preferences,
 * then changePermission posts the new value asynchronously. On success the screen returns the new
 * value under "READ_RIGHT" with RESULT_OK and closes.
 */
package com.velrorix.ui.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class ReadRightSettingActivity extends TTBaseActivity {

    private Logger logger = Logger.getLogger(ReadRightSettingActivity.class);
    /**
     * permission holds "1" for open and "0" otherwise, as sent to the server.
     */
    private String storyId,permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()){
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_read_right, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("阅读权限设置");
        storyId = getIntent().getStringExtra("STORY_ID");
        permission = getIntent().getStringExtra("PERMISSION");
        CheckBox openCheckBox = (CheckBox)findViewById(R.id.openCheckBox);
        // Only "1" checks the box; a missing extra leaves it unchecked. Setting it before the
        // listener exists means the initial state sends no request.
        openCheckBox.setChecked("1".equals(permission));
        openCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    permission ="1";
                    // The local flag is written before the request, so it keeps the new value even
                    // when the server call fails.
                    SharedPreferenceUtils.saveBooleanDate(getApplicationContext(), storyId, true);
                }else {
                    permission ="0";
                    SharedPreferenceUtils.saveBooleanDate(getApplicationContext(), storyId, false);
                }
                changePermission(permission);
            }
        });



    }

    /**
     * Posts uid, story id, permission and a fixed token value. The permission parameter is final
     * so the callback can return it to the caller.
     */
    private void changePermission(final String permission) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        params.addParams("permission",permission);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.app.example:10001/SetGroupPerssion", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String stringResult) {
                try {
                    // Only a "result" of "1" returns the value to the caller and closes the
                    // screen. Any other result shows a failure toast and stays open, and a parse
                    // error is only logged.
                    if (new JSONObject(stringResult).getString("result").equals("1")) {
                        Toast.makeText(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("READ_RIGHT",permission);
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),"修改失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }


            @Override
            public void onError(Request request, Exception e) {

                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                // Errors close the screen without calling setResult, so the caller gets no
                // "READ_RIGHT" extra.
                finish();
            }
        });
    }
}
