package com.velrorix.ui.activity.newchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velrorix.R;

/**
 * Hosts one fragment: subclasses set mFragment before super.onCreate, and it fills the screen.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_fragment, mFragment).commit();
    }
}
