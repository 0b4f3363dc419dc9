/*
 * Gates the app behind an invitation code. The user types a code, which is checked by a POST to
 * the server. On success an "invitation" flag is saved to shared preferences, the login screen
 * opens and this screen closes. Rejected codes show the server's "describe" text, and network
 * failures are ignored silently.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.SharedPreferenceUtils;

import org.json.JSONObject;

public class InvitationActivity extends Activity implements View.OnClickListener {
    private EditText et_code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invitation);

        initView();
    }

    private void initView() {
        et_code = ((EditText) findViewById(R.id.et_code));

        findViewById(R.id.bt_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                // The code is trimmed before the check, so input made only of spaces counts as
                // empty and sends no request.
                String code = et_code.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(this, "邀请码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyInviteCode(code);
                }
                break;
        }
    }

    /**
     * 验证邀请码
     *
     * @param code
     */

    private void VerifyInviteCode(String code) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("code", code);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/VerifyInviteCode",
                params, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object =new JSONObject(responseInfo.result);
                            // Only a "result" of "1" accepts the code. finish follows the call
                            // that opens login, so pressing back from login does not return here.
                            if(object.getString("result").equals("1")){
                                SharedPreferenceUtils.saveBooleanDate(InvitationActivity.this,"invitation",true);
                                IMUIHelper.openLoginActivity(InvitationActivity.this);
                                finish();
                            }else{
                                Toast.makeText(InvitationActivity.this,object.getString("describe"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Reached when the body is not JSON or lacks "result" or "describe".
                            // Such responses are only printed, and the screen stays as it is.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and finish then closes this screen whatever the
        // base class did.
        super.onBackPressed();
        finish();
    }
}
