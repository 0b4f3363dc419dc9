/*
 * Lets the user edit a family's introduction and send it to a remote service. onCreate inflates
 * the layout into the base activity's content area and reads the group id from the intent. It then
 * binds the EditText and wires the title-bar confirm button and a text watcher through initRes. On
 * confirm, the trimmed text is posted with the logged-in uid and the group id. When the reply's
 * result is "1", the new text is returned to the caller and the screen closes.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;

import org.json.JSONObject;

/**
 * 修改家族简介
 */
public class FamilyIntroSettingActivity extends TTBaseActivity {

    private Logger logger = Logger.getLogger(FamilyIntroSettingActivity.class);
    private View curView;

    private String strfamily;
    private String groupid;
    @InjectView(R.id.familynameEt)
    EditText familynameEt;

    /**
     * 入口函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, setup stops here, so no layout, group id, view
        // binding or listeners are set up.
        if (super.isNeedRestart())
        {
            return;
        }

        curView = View.inflate(this, R.layout.activity_family_intro_setting, topContentView);
        groupid = getIntent().getStringExtra("groupid");
        // Binding has to follow inflation and come before initRes, which dereferences
        // familynameEt.
        ButterKnife.inject(this, curView);
        initRes();
        setTitle("家族简介");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("完成");

    }


    /**
     * 初始化资源
     */
    private void initRes() {
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strfamily =familynameEt.getText().toString().trim();
                // Input made only of spaces trims to an empty string, so it is rejected here with
                // a toast and no request is sent.
                if (strfamily.isEmpty())
                {
                    showToast("输入不能为空");
                }
                else {
                    ModifyFamilyIfno(strfamily,groupid);
                }

            }
        });

        TextWatcher observor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm style follows the untrimmed length, so spaces alone enable it even
                // though the click handler still rejects them.
                setRightConfirm(familynameEt.getText().length() > 0);
            }
        };
        familynameEt.addTextChangedListener(observor);
        //初始化确认按钮的显示
        righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
        righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
    }

    /**
     * Only the intro field is sent, next to the uid and family id. The request is asynchronous, so
     * the reply is handled later in onResponse.
     */
    private void ModifyFamilyIfno(final String strfamily,final String groupid) {
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        requestParams.addParams("familyintro", strfamily);
        requestParams.addParams("familyid", groupid);
        OkHttpClientManager.postAsy("http://api.host.example:10001/ModifyFamilyInfo", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "result" string equal to "1" counts as success and anything else
                    // keeps the screen open. A missing key or a body that isn't JSON throws into
                    // the catch and is only logged.
                    if (jsonObject.getString("result").equals("1")) {
                        showToast("修改成功");
                        Intent intent= new Intent();
                        // The caller gets the trimmed text exactly as it was sent, under
                        // FAMILY_CHANGE_RESULT, together with RESULT_OK.
                        intent.putExtra("FAMILY_CHANGE_RESULT", strfamily);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the bound view reference before the base class tears down.
        ButterKnife.reset(this);

        super.onDestroy();
    }
}
