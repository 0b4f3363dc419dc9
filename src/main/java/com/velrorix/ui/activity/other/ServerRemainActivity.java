/*
 * Shows the expected remaining time passed in the TIME extra, after a fixed prefix, in a single
 * text view.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

public class ServerRemainActivity extends TTBaseActivity {
    private String remainTime;
    private TextView tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_remain);
        initView();
        initData();
    }

    private void initView() {
        tv_time = (TextView) findViewById(R.id.tv_server_remain_time_ref);
    }

    private void initData() {
        remainTime = getIntent().getStringExtra("TIME");
        // A missing or empty TIME is replaced by the literal text "null", so the label still shows
        // a value.
        if (TextUtils.isEmpty(remainTime)) {
            remainTime = "null";
        }
        tv_time.setText("预计" + remainTime);
    }
}
