/*
 * Hosts the settings screen by setting a fragment layout, and skips even that when the base class
 * asks for a restart.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;

public class SettingActivity extends TTBaseNewFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }

        setContentView(R.layout.tt_fragment_activity_setting);
    }
}
