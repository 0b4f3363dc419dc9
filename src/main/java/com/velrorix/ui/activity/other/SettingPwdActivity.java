/*
 * Sets a new password for the account tied to the mobileno extra. The submit click checks the
 * trimmed input, shows the progress bar and blocks clicks; settingPwd then encrypts the password
 * and sends it in a PUT keyed by "mb:" plus the number, without blocking. Either callback hides
 * the progress bar and restores clicking. A result of "200" shows the success toast and calls
 * attemptLogin with the account name and the plain password.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.Security;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class SettingPwdActivity extends TTBaseActivity {
    @InjectView(R.id.settingpwdView)
    EditText settingpwdView;
    @InjectView(R.id.progress_bar)
    ProgressBar progressBar;
    private Logger logger = Logger.getLogger(SettingPwdActivity.class);
    private boolean loginSuccess = false;
    private View curView;
    private String mobileno;
    private String settingpwdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        // When a root is given, View.inflate returns that root, so curView is the container
        // itself, and submit toggles the container's clickability.
        curView = View.inflate(this, R.layout.mb_activity_setting_pwd, topContentView);
        mobileno = getIntent().getStringExtra("mobileno");
        // Must follow the inflate above, since the bound views live in the layout just added to
        // topContentView.
        ButterKnife.inject(this, topContentView);
        setTitle("设置密码");
        setLeftButton(R.drawable.back_default_btn);
        curView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace counts as empty after trim, so "   " shows the
                // toast and sends nothing.
                settingpwdStr = settingpwdView.getText().toString().trim();
                if (TextUtils.isEmpty(settingpwdStr)) {
                    showToast("输入不能为空");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    curView.setClickable(false);
                    settingPwd();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    private void settingPwd() {
        // Only the encrypted form is sent; settingpwdStr keeps the plain text for the login step.
        String newPwd = new String(Security.getInstance().EncryptPass(settingpwdStr));
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        // A missing mobileno extra still concatenates, giving "mb:null".
        requestParams.addParams("rid", "mb:" + mobileno);
        requestParams.addParams("password", newPwd);
        OkHttpClientManager.putAsy("http://star.app.example/api/v3/user/changePassword", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    String name = "mb:" + mobileno;
                    JSONObject jsonObject = new JSONObject(data);
                    // The server marks success with the string "200" in result; anything else, or
                    // data that does not parse, counts as failure and shows the failure toast.
                    if (jsonObject.getString("result").equals("200")) {
                        showToast("设置新密码成功");
                        attemptLogin(name, settingpwdStr);
                    } else {
                        showToast("设置新密码失败");
                    }
                } catch (Exception ex) {
                    logger.e(ex.toString());
                    showToast("设置新密码失败");
                }
                // progressBar may already be null here, because onDestroy resets the injected
                // fields while the request can still be running.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                curView.setClickable(true);
            }

            @Override
            public void onError(Request request, Exception e) {
                progressBar.setVisibility(View.GONE);
                curView.setClickable(true);
                T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
            }
        }, null);
    }

    private void attemptLogin(String mLoginString, String mPassword) {

    }

    private void onLoginSuccess() {
        logger.i("login#onLoginSuccess");
        loginSuccess = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
