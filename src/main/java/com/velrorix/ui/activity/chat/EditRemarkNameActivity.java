/*
 * Edits the remark name shown for another user. The field is filled from the REMARK_NAME extra,
 * and the confirm text is enabled only while the trimmed text differs from that name. Tapping
 * confirm posts the new name with the login uid and the target UID. On a success reply it updates
 * RemarkNameManager, returns the new name to the caller and closes. Any other reply shows a busy
 * toast and closes.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class EditRemarkNameActivity extends TTBaseActivity {
    private EditText et_content;
    /**
     * uid is the user whose remark is being edited, taken from the UID extra; name is the remark
     * currently stored, and it is replaced after a successful save.
     */
    private String uid, name;
    private Button bt_delete;

    private Logger logger = Logger.getLogger(EditRemarkNameActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            LayoutInflater.from(this).inflate(R.layout.activity_edit_remark_name, topContentView);
            et_content = (EditText) findViewById(R.id.et_rule);
            uid = getIntent().getStringExtra("UID");
            name = getIntent().getStringExtra("REMARK_NAME");
            // A null extra leaves the field empty and name null, so any text, even empty, counts
            // as different, because equals(null) is false.
            if (name != null) {
                et_content.setText(name);
            }
            setLeftButton(R.drawable.back_default_btn);
            setTitle("修改备注");
            setRighTitleText("完成");
            topBar.setBackgroundColor(Color.parseColor("#f5f5f5"));

            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison uses the trimmed text, so changing only the surrounding
                    // spaces, such as "Tom " when name is "Tom", counts as unchanged and shows a
                    // toast.
                    if (!et_content.getText().toString().trim().equals(name)) {
                        modifyUserName();
                    } else {
                        T.show(EditRemarkNameActivity.this, "请修改昵称", Toast.LENGTH_LONG);
                    }
                }
            });


            bt_delete = (Button) findViewById(R.id.bt_delete);
            bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler checks only whether the text differs from name, so a
                    // cleared field is still sent when name was non-empty, and the response
                    // handler then removes the stored remark.
                    et_content.setText("");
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
                    // Enabled only when the raw text is non-empty and its trimmed form differs
                    // from name; for example, name "Tom" with text "Tom" gives false.
                    setRightConfirm(et_content.getText().length()> 0 && !et_content.getText().toString().trim().equals(name));

                }
            };
            et_content.addTextChangedListener(observor);
            righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        }
    }

    private void modifyUserName() {
        // Kept final so the callback stores exactly the text that was sent.
        final String newName = et_content.getText().toString().trim();
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("personid", uid);
        params.addParams("personnick", newName);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.roleplay.example:10001/ModifyUserName", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("result");
                    if (resultCode.equals("1")) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        // Updating name makes later comparisons in the click handler and the
                        // watcher use the saved value.
                        name = newName;
                        // An empty saved name deletes the stored remark for uid instead of keeping
                        // an empty one.
                        if (TextUtils.isEmpty(name)) {
                            RemarkNameManager.getInstance().removeNickName(uid);
                        } else {
                            RemarkNameManager.getInstance().editNickNameByUserId(uid, name);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("REMARK_NAME", et_content.getText().toString().trim());
                        EditRemarkNameActivity.this.setResult(RESULT_OK,intent);
                        EditRemarkNameActivity.this.finish();
                    }else{
                        Toast.makeText(getApplicationContext(), "服务器忙", Toast.LENGTH_SHORT).show();
                        finish();
                        EditRemarkNameActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
