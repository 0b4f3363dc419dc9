/*
 * Shows the static about-us page by inflating its layout into the base activity's content area,
 * setting the title and adding a back button icon.
 */
package com.velrorix.ui.activity.personalcenter;

import android.os.Bundle;
import android.view.View;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * 关于我们
 */
public class AboutMeActivity extends TTBaseActivity {

    private View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v= View.inflate(this, R.layout.activity_aboutme, topContentView);
        setTitle("关于我们");
        setLeftButton(R.drawable.back_default_btn);
    }
}
