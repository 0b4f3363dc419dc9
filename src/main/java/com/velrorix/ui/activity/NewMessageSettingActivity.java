/*
 * Shows the new-message settings screen by inflating a fixed layout into the base content area and
 * setting only the title and back button.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

public class NewMessageSettingActivity extends TTBaseActivity {
    private View v;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = View.inflate(this,R.layout.activity_newmessage,topContentView);
        setTitle("新消息设置");
        setLeftButton(R.drawable.back_default_btn);
    }
}
