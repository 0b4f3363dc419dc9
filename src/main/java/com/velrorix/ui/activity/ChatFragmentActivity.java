/*
 * Hosts the fb_fragment_message layout inside the TTBaseFragmentActivity base; all behaviour comes
 * from that layout and the base class.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.base.TTBaseFragmentActivity;

public class ChatFragmentActivity extends TTBaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_fragment_message);
    }

}
