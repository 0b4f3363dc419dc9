/*
 * Settings screen: it only sets the fragment-activity layout tt_fragment_activity_setting, and
 * that layout supplies the content.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.base.TTBaseFragmentActivity;

/**
 * 设置页面
 */
public class SettingActivity extends TTBaseFragmentActivity {



    public SettingActivity() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_fragment_activity_setting);
    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
