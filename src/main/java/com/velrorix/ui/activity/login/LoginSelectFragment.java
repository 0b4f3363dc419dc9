/*
 * First login page: offers mobile login, sign up, three third-party buttons and the user
 * agreement, and routes each tap to the host's Handler as a message code. The third-party buttons
 * only show a cancelled toast and send nothing. setLoading disables the five buttons while the
 * host works; the flag is kept in a field and applied again whenever the view is rebuilt.
 */
package com.velrorix.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.ui.fragment.base.XYBaseFragment;

/**
 * First page of the login screen (LoginMobileActivity): mobile login, sign up, a third-party
 * login and the user agreement. The choices go to the host as handler messages: 200 opens the
 * mobile login page, 203 sign up, 201 the user agreement.
 */
public class LoginSelectFragment extends XYBaseFragment implements View.OnClickListener {
    /**
     * The buttons that setLoading toggles; the agreement link is not listed, so it stays tappable
     * while loading.
     */
    private static final int[] BUTTONS = {R.id.tv_login_mobile, R.id.tv_login_register,
            R.id.tv_login_qq, R.id.tv_login_wechat, R.id.tv_login_weibo};

    private Handler mStateListener;
    private boolean mLoading;
    /**
     * Null until onCreateView runs; setLoading only records the flag until then.
     */
    private View curView;

    public void addStateListener(Handler listener) {
        mStateListener = listener;
    }

    /**
     * The host calls this before the page has a view too: the state is kept and shown once it has.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (curView != null) {
            for (int id : BUTTONS) {
                curView.findViewById(id).setEnabled(!loading);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curView = inflater.inflate(R.layout.fragment_login_select, container, false);
        for (int id : BUTTONS) {
            curView.findViewById(id).setOnClickListener(this);
        }
        curView.findViewById(R.id.tv_login_agreement).setOnClickListener(this);
        // Applies a state that the host set before this view existed.
        setLoading(mLoading);
        return curView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_mobile:
                mStateListener.sendEmptyMessage(200);
                break;
            case R.id.tv_login_register:
                mStateListener.sendEmptyMessage(203);
                break;
            case R.id.tv_login_agreement:
                mStateListener.sendEmptyMessage(201);
                break;
            // Only the five buttons and the agreement link get this listener, so the default case
            // is reached only by the three third-party buttons.
            default:
                thirdLogin();
                break;
        }
    }

    /**
     * Stand-in for the third-party sign-in: no sign-in service is reachable, so every sign-in
     * answers cancelled and nothing goes to the host (a completed one would send 102 with rid,
     * nick, gender, portrait and an empty password).
     */
    private void thirdLogin() {
        // Nothing is sent to the host, so its loading state is never changed from here.
        Toast.makeText(getActivity(), "已取消登录", Toast.LENGTH_SHORT).show();
    }
}
