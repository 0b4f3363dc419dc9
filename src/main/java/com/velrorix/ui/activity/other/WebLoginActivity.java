/*
 * Shows a confirmation screen for a web login started elsewhere, holding the target address passed
 * in by openSelf. Tapping login builds an auth value from the stored web-login user name, the
 * stored password, a token derived from the address and the current time, then posts it to that
 * address. Tapping cancel posts a close action with the stored user name and closes the screen at
 * once. Both requests are asynchronous and report back only through toasts.
 */
package com.velrorix.ui.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.QRUtils;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

import java.sql.Timestamp;

public class WebLoginActivity extends TTBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the target address: openSelf writes it and initData reads it back into
     * url.
     */
    private static String URL = "URL";

    private TextView tvCancel, tvLogin;

    private String url = "";

    public static void openSelf(Context context, String url) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_web_login);
        initRes();
        initData();
    }

    private void initRes() {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvLogin = (TextView) findViewById(R.id.tvLogin);

        tvCancel.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    private void initData() {
        // Both buttons post to this url, so it must be read in onCreate before any click; if the
        // extra is absent, getStringExtra yields null.
        url = getIntent().getStringExtra(URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // The close request is fired and the screen finishes without waiting; the
                // callback's toast still appears because it uses the application context.
                cancelLogin();
                finish();
                break;
            case R.id.tvLogin:
                T.show(getApplicationContext(), "登录",
                        Toast.LENGTH_LONG);
                allowLogin();
                break;
        }
    }

    private void allowLogin() {
        // Epoch milliseconds as a decimal string. The same string feeds getAuth and is sent as the
        // timestamp parameter, so both carry one value.
        String timestamp = String.valueOf(new Timestamp(System
                .currentTimeMillis()).getTime());
        // Missing preference entries default to empty strings, which are still passed on to
        // getAuth.
        String user = SharedPreferenceUtils.getStringData(this, "LOGIN_USER_FOR_WEB", "");
        String pwd = SharedPreferenceUtils.getStringData(this, "LOGIN_PWD_FOR_WEB", "");
        // 产生token
        String token = QRUtils.getToken(url);
        String auth = QRUtils.getAuth(user, pwd, token, timestamp);
        login(url, auth, timestamp);
    }

    private void login(String url, String auth, String timestamp) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("auth", auth);
        params.addParams("timestamp", timestamp);
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The body is not read: reaching onResponse is treated as success and is the only
                // path that closes the screen.
                try {
                    T.show(getApplicationContext(), "PC端登陆成功!",
                            Toast.LENGTH_LONG);
                    finish();
                } catch (Exception e) {
                    T.show(getApplicationContext(), e.toString(),
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure the screen stays open, so login can be tapped again.
                T.show(getApplicationContext(), e.toString(),
                        Toast.LENGTH_LONG);
            }
        });
    }


    private void cancelLogin() {
        String user = SharedPreferenceUtils.getStringData(this, "LOGIN_USER_FOR_WEB", "");
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // The close request carries only the stored user name and the fixed action "close", with
        // no auth or timestamp.
        params.addParams("user", user);
        params.addParams("action", "close");
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    T.show(getApplicationContext(), "取消登陆成功!!",
                            Toast.LENGTH_LONG);
                } catch (Exception e) {
                    T.show(getApplicationContext(), e.toString(),
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(), e.toString(),
                        Toast.LENGTH_LONG);
            }
        });
    }
}
