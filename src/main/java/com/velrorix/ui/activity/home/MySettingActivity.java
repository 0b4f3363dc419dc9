/*
 * Settings screen of the me tab. Each row opens a screen through IMUIHelper, except the last row,
 * which logs the user out in place. Logout clears each manager's state in turn, posts
 * LoginEvent.Login_Out on EventBus so subscribers can react, opens the login screen and closes
 * this one.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.basemng.PushHelper;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.SettingActivity;
import com.velrorix.ui.activity.personalcenter.AboutMeActivity;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

/**
 * Settings of the "me" tab: new-message notices (SettingActivity), feedback, help, about, and
 * log out.
 */
public class MySettingActivity extends TTBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_my_setting, topContentView);
        setTitle("设置");
        setLeftButton(R.drawable.back_default_btn);
        findViewById(R.id.tv_setting_notice).setOnClickListener(this);
        findViewById(R.id.tv_setting_feedback).setOnClickListener(this);
        findViewById(R.id.tv_setting_help).setOnClickListener(this);
        findViewById(R.id.tv_setting_about).setOnClickListener(this);
        findViewById(R.id.tv_setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action, and ids without a case are ignored.
        switch (v.getId()) {
            case R.id.tv_setting_notice:
                IMUIHelper.openActivity(this, SettingActivity.class);
                break;
            case R.id.tv_setting_feedback:
                IMUIHelper.openActivity(this, FeedBackActivity.class);
                break;
            case R.id.tv_setting_help:
                IMUIHelper.openActivity(this, HelpMessageActivity.class);
                break;
            case R.id.tv_setting_about:
                IMUIHelper.openActivity(this, AboutMeActivity.class);
                break;
            case R.id.tv_setting_logout:
                logout();
                break;
        }
    }

    /**
     * The same steps as IMService's logout (push, login data, caches, IM connection); then
     * MainActivity closes on Login_Out and the login screen opens.
     */
    private void logout() {
        LoginManager loginManager = LoginManager.getInstance();
        // Push is unregistered first, using the login uid read before setLogout runs.
        PushHelper.sendPushUnregister(getApplicationContext(), loginManager.getLoginUid(getApplicationContext()));
        loginManager.setLogout();
        InfoManager.getInstance().handleLogout();
        UserInfoModel.getInstance().handleLogout();
        ConversationManager.getInstance().onLoginOut();
        CommentsManager.getInstance().onLoginOut();
        NoticeManager.getInstance().onLoginOut();
        // Posted only after all managers are cleared, so subscribers see the logged-out state.
        EventBus.getDefault().post(LoginEvent.Login_Out);
        // The application context is used because this activity finishes right after.
        IMUIHelper.openLoginActivity(getApplicationContext());
        finish();
    }
}
