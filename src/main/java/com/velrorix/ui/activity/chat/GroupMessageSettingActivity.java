/*
 * Lets the user choose whether a group conversation is muted. The group id comes from the
 * SESSION_KEY intent extra, and the current mute state from ConversationManager decides which of
 * two check icons shows. Tapping a row stores the new state and moves the check icon. Choosing the
 * no row also starts NotiService with the group id under FLAG_NOTI_CANCEL.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.NotiService;
import com.im.basemng.ConversationManager;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;

public class GroupMessageSettingActivity extends TTBaseActivity implements View.OnClickListener {
    @InjectView(R.id.ll_yes)
    LinearLayout ll_yes;
    @InjectView(R.id.ll_no)
    LinearLayout ll_no;
    @InjectView(R.id.iv_yes)
    ImageView iv_yes;
    @InjectView(R.id.iv_no)
    ImageView iv_no;

    private ConversationManager mConversationManager;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class's topContentView, and the views are bound from that
        // same container before initView uses them.
        View.inflate(this, R.layout.activity_group_message_setting, topContentView);
        ButterKnife.inject(this, topContentView);
        mConversationManager = ConversationManager.getInstance();
        initView();
    }

    private void initView()
    {
        setTitle("群消息权限设置");
        setLeftButton(R.drawable.back_default_btn);
        // A missing extra leaves mGroupId null, and that null is passed on unchanged to every
        // ConversationManager call.
        mGroupId = getIntent().getStringExtra("SESSION_KEY");
        // A muted conversation shows the no option as selected; otherwise yes is shown.
        if(mConversationManager.isConverstaionMute(this,mGroupId))
        {
            no();
        }
        else
        {
            yes();
        }

        ll_yes.setOnClickListener(this);
        ll_no.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        ButterKnife.reset(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_yes:
                mConversationManager.setMuteConversations(this, mGroupId, false);
                yes();
                break;
            case R.id.ll_no:
                // Unlike the yes branch, the icon is switched before the mute flag is stored, and
                // the notification service is started last.
                no();
                mConversationManager.setMuteConversations(this, mGroupId, true);
                Intent i = new Intent(this, NotiService.class);
                i.putExtra("FLAG_NOTI_CANCEL", mGroupId);
                startService(i);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each icon's space, so the rows keep their layout when the
     * selection moves.
     */
    private void yes()
    {
        iv_yes.setVisibility(View.VISIBLE);
        iv_no.setVisibility(View.INVISIBLE);
    }

    private void no()
    {
        iv_yes.setVisibility(View.INVISIBLE);
        iv_no.setVisibility(View.VISIBLE);
    }

}
