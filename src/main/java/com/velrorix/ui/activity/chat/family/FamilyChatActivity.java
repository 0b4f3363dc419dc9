/*
 * Opens a family group chat. The conversation from the intent is registered with
 * ConversationManager, a ChatFragment shows its messages, and the title comes from the stored
 * family info when there is any. ConversationManager is told when the chat starts and when it is
 * destroyed. An EventBus subscription closes the screen once this family is deleted.
 */
package com.velrorix.ui.activity.chat.family;

import android.view.View;

import com.im.activitys.FragmentBaseAct;
import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.chat.ChatFragment;
import com.im.entity.YxMessageExtra;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.utils.DensityUtil;

import de.greenrobot.event.EventBus;

/**
 * 家族群聊：一页家族消息（ChatFragment，消息类型 "family"），右上角进入家族详情。离开或解散家族后关闭。
 */
public class FamilyChatActivity extends FragmentBaseAct {

    private ConversationManager mConversationManager = ConversationManager.getInstance();
    private ChatFragment mFragment;

    @Override
    protected void initViews() {
        mConversation = getIntent().getParcelableExtra("FLAG_CONVERSATION");
        // openConversation may return null. Then no fragment, title or details button is set up,
        // but the EventBus registration below still runs, so the unregister in onDestroy stays
        // paired.
        mConversation = mConversationManager.openConversation(mConversation);
        if (mConversation != null) {
            mFragment = ChatFragment.newInstance(YxMessageExtra.TypeMsgContent[5], mConversation, "");
            addFragmentPage(mFragment);

            // The stored family name takes precedence over the conversation title.
            InfoConEntity info = InfoManager.getInstance().getConInfo(mConversation.getTargetId());
            if (info == null) {
                setTitle(mConversation.getConversationTitle());
            } else {
                setTitle(info.name);
            }
            // Equal 48dp padding on both sides keeps the title centred while leaving room at each
            // edge.
            mTvTitle.setPadding(DensityUtil.dip2px(this, 48), 0,
                    DensityUtil.dip2px(this, 48), 0);
            setMore(R.drawable.data_single, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives the target id with the prefix 2_ and the
                    // argument message.
                    FamilyDetailsActivity.openSelf(FamilyChatActivity.this,
                            "2_" + mConversation.getTargetId(), "message");
                }
            });
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is paired with onPause in onDestroy rather than onStop, so the conversation counts
        // as open from the first start until the screen is destroyed.
        mConversationManager.onResume(mConversation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mConversationManager.onPause(mConversation);
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, so finish() runs
     * on the UI thread.
     */
    public void onEventMainThread(FamilyNoticeEvent event) {
        // Leaving or dismissing this family closes its chat.
        if (event.eventType == FamilyNoticeEvent.Event.TYPE_DELETE && mConversation != null
                && event.uid.equals(mConversation.getTargetId())) {
            finish();
        }
    }
}
