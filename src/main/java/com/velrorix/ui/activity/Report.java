/*
 * Screen that shows the activity_rules layout as its whole content, with no behaviour of its own.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

public class Report extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
    }
}
