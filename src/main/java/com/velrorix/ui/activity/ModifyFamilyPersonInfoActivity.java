/*
 * Lets the user rename either a family or their own nickname inside a family, depending on an enum
 * passed in the launching intent. onCreate reads the family id and that enum, sets the matching
 * title, and turns the right title text into a submit button. Submit trims the field and rejects
 * empty input, then sends one of two POST requests. Each callback shows a toast based on the JSON
 * result field and then closes the screen, whether the update worked, failed or could not be
 * parsed.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.base.TTBaseActivity;

import org.json.JSONObject;

/**
 * 修改家族或者个人昵称信息
 *
 */
public class ModifyFamilyPersonInfoActivity extends TTBaseActivity {

    /**
     * Read once in onCreate; it picks both the title and which request submit sends.
     */
    private IntentConstant.ModifyFamilyPersonInfoActivityTYPE modifyFamilyPersonInfoActivityTYPE;
    private EditText et_content;
    /**
     * Sent as groupid for nickname edits and as familyid for family-name edits.
     */
    private String familyid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_modify_family_person_info, topContentView);

        et_content = (EditText) findViewById(R.id.introContent);

        familyid = getIntent().getStringExtra("family_id");

        modifyFamilyPersonInfoActivityTYPE = (IntentConstant.ModifyFamilyPersonInfoActivityTYPE) getIntent()
                .getSerializableExtra("ModifyFamilyPersonInfoActivity_TYPE");

        // Only the two listed constants set a title; any other value keeps the default title.
        switch (modifyFamilyPersonInfoActivityTYPE) {
            case TYPE_FAMILY_NAME:
                setTitle("修改家族昵称");
                break;
            case TYPE_PERSON_NICKNAME:
                setTitle("修改个人昵称");
                break;
        }

        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("完成");

        // The right title text acts as the submit button for both edit types.
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String storyIntroContent = et_content.getText().toString().trim();

                // Trimming first means input of only spaces, for example three spaces, counts as
                // empty and no request is sent.
                if (TextUtils.isEmpty(storyIntroContent)) {
                    Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    switch (modifyFamilyPersonInfoActivityTYPE) {
                        case TYPE_FAMILY_NAME:
                            modifyFamilyInfo();
                            break;
                        case TYPE_PERSON_NICKNAME:
                            modifyFamilyPersonInfo();
                            break;
                    }
                }
            }
        });
    }
    /**
     * Posts the login id, the family id and the field text as the user's nickname in that family.
     * The text is read again here without trimming, so surrounding spaces are sent as typed.
     */
    private void modifyFamilyPersonInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        params.addBodyParameter("groupid", familyid);
        params.addBodyParameter("nickname", et_content.getText().toString());
        params.addBodyParameter("token", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/ModifyFamilyPersonInfo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // Only the string 1 counts as success. If the result key is missing,
                            // getString throws and the catch runs, so no toast is shown.
                            if (object.getString("result").equals("1")) {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // finish sits after the try, so the screen closes on success, on a failure
                        // result and on a parse error alike.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a transport failure the library's message is shown and the screen
                        // still closes, so the typed text is not kept.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }
    /**
     * Follows the same flow as modifyFamilyPersonInfo but renames the family itself, sending empty
     * portrait and intro values along with the new name.
     */
    private void modifyFamilyInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        params.addBodyParameter("familyid", familyid);
        params.addBodyParameter("familyname", et_content.getText().toString());
        params.addBodyParameter("portrait", "");
        params.addBodyParameter("familyintro", "");
        params.addBodyParameter("token", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/ModifyFamilyInfo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            if (object.getString("result").equals("1")) {
                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }
}
