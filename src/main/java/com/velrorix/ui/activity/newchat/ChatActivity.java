/*
 * Shows a one-to-one chat by opening the conversation passed in the intent through
 * ConversationManager and hosting a ChatFragment for it. The title prefers the remark nickname for
 * the peer and falls back to the conversation title, and the more button opens the peer's user
 * info. The activity registers on EventBus in initViews and unregisters in onDestroy, and handles
 * FriendEvents on the main thread: deleting the peer closes the screen, and a remark change
 * retitles it. onStart and onDestroy report resume and pause of the conversation to the same
 * manager.
 */
package com.velrorix.ui.activity.newchat;

import android.text.TextUtils;
import android.view.View;

import com.im.activitys.FragmentBaseAct;
import com.im.basemng.ConversationManager;
import com.im.chat.ChatFragment;
import com.velrorix.R;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.utils.DensityUtil;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

public class ChatActivity extends FragmentBaseAct {

    private EventBus mEventManager = EventBus.getDefault();
    private ConversationManager mConversationManager = ConversationManager.getInstance();
    private ChatFragment mFragment;

    @Override
    protected void initViews() {
        mConversation = getIntent().getParcelableExtra("FLAG_CONVERSATION");
        // The managed conversation replaces the parcelled one. If it comes back null, no fragment,
        // title or more button is set up, but the event registration below still happens.
        mConversation = mConversationManager.openConversation(mConversation);
        if (mConversation != null) {
            mFragment = ChatFragment.newInstance("chat", mConversation, "");
            addFragmentPage(mFragment);

            String nick = RemarkNameManager.getInstance().getNickNameByUserId(mConversation
                    .getTargetId());
            // An empty or missing remark nickname falls back to the conversation title.
            if (TextUtils.isEmpty(nick)) {
                setTitle(mConversation.getConversationTitle());
            } else {
                setTitle(nick);
            }
            // Equal 48dp padding on both sides keeps the title text centred.
            mTvTitle.setPadding(DensityUtil.dip2px(this, 48), 0,
                    DensityUtil.dip2px(this, 48), 0);
            setMore(R.drawable.data_single, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMUIHelper.openUserInfo(getApplicationContext(),
                            mConversation.getTargetId());
                }
            });
        }
        // Registration runs even without a conversation, so the event handler has to check for
        // null itself.
        mEventManager.register(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resume happens on every start, but the matching pause is only sent in onDestroy, not in
        // onStop.
        mConversationManager.onResume(mConversation);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEventManager.unregister(this);
        mConversationManager.onPause(mConversation);
    }

    /**
     * The greenrobot EventBus method name onEventMainThread makes delivery happen on the UI
     * thread. Events about other users are ignored because the uid is compared with the
     * conversation's target id.
     */
    public void onEventMainThread(FriendEvent event) {
        if (mConversation == null) return;
        switch (event.eventType) {
            case TYPE_DELETE:
                if (TextUtils.equals(event.uid, mConversation.getTargetId()))
                    finish();
                break;
            case TYPE_REMARK:
                if (TextUtils.equals(event.uid, mConversation.getTargetId())) {
                    // The nickname is read again after a remark change. Clearing the remark (empty
                    // nickname) restores the conversation title, the same rule as initViews.
                    String nick = RemarkNameManager.getInstance().getNickNameByUserId(event.uid);
                    if (!TextUtils.isEmpty(nick))
                        setTitle(nick);
                    else
                        setTitle(mConversation.getConversationTitle());
                }
                break;
        }
    }
}
