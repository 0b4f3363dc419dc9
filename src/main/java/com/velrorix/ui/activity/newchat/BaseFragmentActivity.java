/*
 * Base screen with a title bar and one content fragment. A subclass must assign mFragment before
 * calling super.onCreate, because onCreate puts it into the container. The title comes from the
 * intent, the back button finishes the screen, and the right-hand text view is exposed to
 * subclasses.
 */
package com.velrorix.ui.activity.newchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

/**
 * Hosts one fragment under a title bar (back button, the title FLAG_GROUP_TITLE, right text): subclasses set
 * mFragment before super.onCreate, and it fills the rest of the screen.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Must already be set when onCreate runs; it is read only once, by the transaction there.
     */
    protected Fragment mFragment;
    private TextView mRightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        mRightText = (TextView) findViewById(R.id.right_txt);
        ((TextView) findViewById(R.id.base_activity_title)).setText(getIntent().getStringExtra("FLAG_GROUP_TITLE"));
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace rather than add: after re-creation, a fragment restored into the container is
        // swapped for the new mFragment instead of having it stacked on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_fragment, mFragment).commit();
    }

    /**
     * Null until onCreate has run.
     */
    public TextView getRightText() {
        return mRightText;
    }
}
