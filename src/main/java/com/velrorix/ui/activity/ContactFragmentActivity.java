/*
 * Hosts the tt_fragment_activity_contact layout inside the TTBaseFragmentActivity base; all
 * behaviour comes from that layout and the base class.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;

import com.velrorix.R;
import com.velrorix.ui.base.TTBaseFragmentActivity;

public class ContactFragmentActivity extends TTBaseFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tt_fragment_activity_contact);
	}
	
}
