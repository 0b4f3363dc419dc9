/*
 * Mobile-number login page: checks the typed number and password, saves the account and an
 * encrypted copy of the password for a later web login, and passes the credentials to the host's
 * Handler, which does the actual login. "Forgot password" goes to the same Handler as its own
 * message. The host must call addStateListener before the user can tap. While the host is logging
 * in, it calls setLoading to disable submit; the flag is kept in a field and applied again each
 * time the view is rebuilt.
 */
package com.velrorix.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.im.Security;
import com.velrorix.R;
import com.velrorix.ui.fragment.base.TTBaseFragment;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

/**
 * Mobile login page of LoginMobileActivity: the number and password go to the host, which logs in
 * (message 102 with rid, nick, gender, portrait, password); "forgot password" is message 202.
 */
public class LoginMobileFragment extends TTBaseFragment implements View.OnClickListener {
    /**
     * Set by addStateListener; onClick sends to it without a null check, so it has to be set
     * before the page is shown.
     */
    private Handler mStateListener;
    /**
     * Last value given to setLoading; it outlives the views, so a rebuilt page shows the same
     * state.
     */
    private boolean mLoading;
    private EditText mMobileView;
    private EditText mPwdView;
    private TextView mSubmitView;

    public void addStateListener(Handler listener) {
        mStateListener = listener;
    }

    /**
     * The host calls this before the page has a view too: the state is kept and shown once it has.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (mSubmitView != null) {
            // Only submit is disabled; the forgot-password link stays usable while loading.
            mSubmitView.setEnabled(!loading);
        }
    }

    @Override
    protected void initHandler() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // topContentView is made in onCreate, which a page coming back from the back stack skips.
        if (topContentView.findViewById(R.id.et_login_mobile) == null) {
            // When the page comes back from the back stack, topContentView still holds this
            // layout; inflating again would add a second set of views with the same ids.
            inflater.inflate(R.layout.fragment_login_mobile, topContentView);
        }
        setTopTitle("手机号登录");
        setTopLeftButton(R.drawable.back_default_btn);
        topLeftContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page off the back stack rather than finishing the host activity.
                getFragmentManager().popBackStack();
            }
        });
        mMobileView = (EditText) topContentView.findViewById(R.id.et_login_mobile);
        mPwdView = (EditText) topContentView.findViewById(R.id.et_login_pwd);
        mSubmitView = (TextView) topContentView.findViewById(R.id.tv_login_submit);
        mSubmitView.setOnClickListener(this);
        topContentView.findViewById(R.id.tv_login_forget).setOnClickListener(this);
        // Applies a loading state the host may have set while the page had no view.
        setLoading(mLoading);
        return topContentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_submit: {
                String mobile = mMobileView.getText().toString().trim();
                String pwd = mPwdView.getText().toString().trim();
                // Exactly 11 characters are required after trimming, so a 10-character entry is
                // refused here and nothing is sent.
                if (mobile.length() != 11) {
                    T.show(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT);
                    return;
                }
                if (pwd.length() == 0) {
                    T.show(getActivity(), "密码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                // The account that a web login confirmed by QR code (WebLoginActivity) signs with.
                SharedPreferenceUtils.saveStringData(getActivity(), "LOGIN_USER_FOR_WEB", "mb:" + mobile);
                SharedPreferenceUtils.saveStringData(getActivity(), "LOGIN_PWD_FOR_WEB",
                        new String(Security.getInstance().EncryptPass(pwd)));
                // The "mb:" prefix marks a mobile account, the same form saved for the web login;
                // nick, gender and portrait stay empty, and the password is sent as typed, while
                // only the stored copy is encrypted.
                mStateListener.obtainMessage(102, new String[]{"mb:" + mobile, "", "", "", pwd}).sendToTarget();
                break;
            }
            case R.id.tv_login_forget:
                // The host handles "forgot password"; this page does nothing more.
                mStateListener.sendEmptyMessage(202);
                break;
        }
    }
}
