/*
 * Hosts a DramaGroupFragment that is given a group id and a chat id from the intent extras. Each
 * id defaults to an empty string when its extra is absent.
 */
package com.velrorix.ui.activity.newchat;

import android.os.Bundle;

import com.im.layouts.DramaGroupFragment;

public class DramaGroupAct extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String groupid = "";
        if (getIntent().hasExtra("FLAG_GROUP_MAIN")) {
            groupid = getIntent().getStringExtra("FLAG_GROUP_MAIN");
        }
        String chatid = "";
        if (getIntent().hasExtra("FLAG_GROUP_CHAT")) {
            chatid = getIntent().getStringExtra("FLAG_GROUP_CHAT");
        }
        // The fragment and its data are assigned before super.onCreate, so both are in place when
        // the base creation runs.
        mFragment = new DramaGroupFragment();
        ((DramaGroupFragment) mFragment).setData(groupid, chatid);
        super.onCreate(savedInstanceState);
    }
}
