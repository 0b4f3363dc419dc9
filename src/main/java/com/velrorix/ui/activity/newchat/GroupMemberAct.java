/*
 * Hosts a MemberAtFragment for the group id in the FLAG_GROUP_MAIN extra, which is empty if
 * absent. It also passes a membership flag that defaults to true and a type that defaults to 0.
 */
package com.velrorix.ui.activity.newchat;

import android.os.Bundle;

import com.im.chat.MemberAtFragment;

public class GroupMemberAct extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String id = "";
        if (getIntent().hasExtra("FLAG_GROUP_MAIN")) {
            id = getIntent().getStringExtra("FLAG_GROUP_MAIN");
        }
        // The fragment is created and configured before super.onCreate runs.
        mFragment = new MemberAtFragment();
        ((MemberAtFragment) mFragment).setGroupId(id, getIntent().getBooleanExtra("FLAG_GROUP_BEMEMBER", true), getIntent()
                .getIntExtra("FLAG_GROUP_TYPE", 0));
        super.onCreate(savedInstanceState);
    }
}
