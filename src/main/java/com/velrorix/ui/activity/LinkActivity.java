/*
 * Passes its launching intent to IMUIHelper.openLink and then finishes at once, acting as a
 * pass-through entry point with no screen of its own.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velrorix.utils.IMUIHelper;

public class LinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean huiyuanLink = IMUIHelper.openLink(getIntent(), this);
        if(huiyuanLink)
        ;
        finish();
    }
}
