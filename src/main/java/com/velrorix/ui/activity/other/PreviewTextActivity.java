/*
 * Shows one string, the intent's "content" extra, in a text view inside the base activity's
 * content area, with a back button; nothing else reads or changes it.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * The whole text of a chat message (opened by a double tap on it), to read at length.
 */
public class PreviewTextActivity extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout is inflated when the base class says a restart is needed, so
        // the view lookup below is never reached.
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_preview_text, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        ((TextView) findViewById(R.id.tv_preview_text)).setText(getIntent().getStringExtra("content"));
    }
}
