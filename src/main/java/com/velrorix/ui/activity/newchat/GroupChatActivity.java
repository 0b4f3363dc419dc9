/*
 * Shows a drama group as two ChatFragment pages: a play page on the conversation's target and a
 * chat page on a separate chat group. A loading view covers them until the user's role in the
 * drama has been fetched. ClientManager replies are handed to mHandler: message 0 carries role
 * info and adds both pages on first arrival, and message 1 carries whether to quit the drama on
 * close. A popup opened from the more button routes detail, play and role rows to onClick.
 * onDestroy unregisters from EventBus, drops pending messages, sends the quit request if flagged,
 * and clears member and mention state.
 */
package com.velrorix.ui.activity.newchat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.activitys.FragmentBaseAct;
import com.im.apiutils.ClientManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.GroupMemberManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.basemng.MemberAtManager;
import com.im.chat.ChatFragment;
import com.im.entity.DramaRole;
import com.im.entity.EnResultBase;
import com.im.entity.YxMessageExtra;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.DramaNoticeEvent;
import com.velrorix.ui.activity.story.ReadActivity;
import com.velrorix.utils.DensityUtil;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;

public class GroupChatActivity extends FragmentBaseAct {

    /**
     * Reply of the membership check. A true exit is copied to mExit, which makes onDestroy call
     * quit.
     */
    class DramaStatus extends EnResultBase {
        boolean exit;
    }

    /**
     * Reply of the role lookup. Only exist == 1 counts as having a role, and only in that case are
     * the role fields read. Any other value, including the default 0, is treated as no role.
     */
    class DramaInfo extends EnResultBase {
        DramaRole role;
        private int exist = 0;
        String creatorid;
    }

    private boolean mExit = false;
    /**
     * Comes from the FLAG_GROUP_DRAMAID extra and stays null if that extra is absent. It is used
     * in every drama request and screen launch.
     */
    private String mDramaId;
    private ChatFragment mChatFragment;
    /**
     * Defaults to the conversation's target id unless the FLAG_GROUP_CHAT extra overrides it. The
     * chat page and the play-details screen use it.
     */
    private String mChatGroup;
    private ChatFragment mPlayFragment;
    private PopupWindow mPopupRight;
    private View mPbLoading;
    /**
     * Stays null until the first successful role reply. onStart uses it to decide whether to fetch
     * again, and onClick uses it to gate the play and role rows.
     */
    private DramaInfo mDramaData;
    private ConversationManager mConversationManager = ConversationManager.getInstance();
    private GroupMemberManager mMemberManager;
    /**
     * A no-argument Handler binds to the looper of the creating thread. Because this is a field
     * initialiser, that is the UI thread, so network callbacks can touch views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replies that arrive without a conversation, or with a payload of the wrong
                    // type, are dropped.
                    if (mConversation == null || msg.obj == null || !(msg.obj
                            instanceof DramaInfo)) {
                        return;
                    }

                    // Pages are added only when none exist yet. A later refetch, such as after a
                    // join event, only updates the role info on the existing fragments.
                    if (getPageCount() == 0) {
                        findViewById(R.id.rl_chat_loading).setVisibility(View.INVISIBLE);
                        addFragmentPage(mPlayFragment);
                        addFragmentPage(mChatFragment);
                        refreshPage();
                    }
                    mDramaData = (DramaInfo) msg.obj;
                    // Example: exist 1 passes role.type and role.title to both fragments. exist 0
                    // passes empty strings and switches the popup's role row label and icon to the
                    // apply state.
                    if (mDramaData.exist == 1) {
                        mChatFragment.setDramaInfo(mDramaData.role.type, mDramaData.role.title,
                                mDramaId,mDramaData.creatorid);
                        mPlayFragment.setDramaInfo(mDramaData.role.type, mDramaData.role.title,
                                mDramaId,mDramaData.creatorid);
                    } else {
                        mChatFragment.setDramaInfo("", "", mDramaId,mDramaData.creatorid);
                        mPlayFragment.setDramaInfo("", "", mDramaId,mDramaData.creatorid);
                        ((TextView) mPopupRight.getContentView().findViewById(R.id
                                .tv_drama_role)).setText("申请角色");
                        ((ImageView) mPopupRight.getContentView().findViewById(R.id
                                .iv_drama_role)).setImageResource(R.drawable.ic_role_apply);
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        // Only the what-1 reply from checkStatus sets this. It decides whether
                        // onDestroy sends the quit request.
                        mExit = ((DramaStatus) msg.obj).exit;
                    }
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        mMemberManager = GroupMemberManager.getInstance();

        mConversation = getIntent().getParcelableExtra("FLAG_CONVERSATION");
        if (getIntent().hasExtra("FLAG_GROUP_DRAMAID")) {
            mDramaId = getIntent().getStringExtra("FLAG_GROUP_DRAMAID");
        }

        // Read before openConversation replaces mConversation, so the default comes from the
        // parcelled conversation.
        mChatGroup = mConversation.getTargetId();
        if (getIntent().hasExtra("FLAG_GROUP_CHAT")) {
            mChatGroup = getIntent().getStringExtra("FLAG_GROUP_CHAT");
        }

        // When the screen is opened from the drama's main page, the detail row in the popup is
        // hidden instead of wired.
        boolean fromMain = getIntent().getBooleanExtra("FLAG_GROUP_MAIN", false);

        mConversation = mConversationManager.openConversation(mConversation);
        if (mConversation != null) {
            // The play page uses the first message content type on the group itself. The chat page
            // uses the second type on mChatGroup.
            mPlayFragment = ChatFragment.newInstance(YxMessageExtra.TypeMsgContent[0],
                    mConversation, mConversation.getTargetId());
            mChatFragment = ChatFragment.newInstance(YxMessageExtra.TypeMsgContent[1],
                    mConversation, mChatGroup);
        }

        InfoConEntity info = InfoManager.getInstance().getConInfo(mConversation.getTargetId());
        if (info == null) {
            setTitle(mConversation.getConversationTitle());
        } else {
            // A cached name is also written into the conversation, so the read button's
            // STORY_TITLE extra carries it.
            mConversation.setConversationTitle(info.name);
            setTitle(info.name);
        }
        // The 90dp padding on each side keeps the centred title clear of the reading and more
        // buttons.
        mTvTitle.setPadding(DensityUtil.dip2px(this, 90), 0, DensityUtil.dip2px
                (this, 90), 0);
        setBtn("阅读", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ReadActivity.class);
                i.putExtra("STORY_ID", mDramaId);
                i.putExtra("STORY_TITLE", mConversation
                        .getConversationTitle());
                startActivity(i);
            }
        });

        // The activity itself is the click listener for the popup rows, so each row id needs a
        // case in onClick.
        View contentView = View.inflate(this, R.layout.pop_top_drama, null);
        if (fromMain) {
            contentView.findViewById(R.id.ll_drama_detail).setVisibility(View.GONE);
            contentView.findViewById(R.id.iv_drama_detail).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.ll_drama_detail).setOnClickListener(this);
        }
        contentView.findViewById(R.id.ll_drama_play).setOnClickListener(this);
        contentView.findViewById(R.id.ll_drama_chat).setOnClickListener(this);
        contentView.findViewById(R.id.ll_drama_role).setOnClickListener(this);

        // The popup is focusable and outside-touchable, and with the transparent background set
        // below, a tap outside dismisses it.
        mPopupRight = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupRight.setTouchable(true);
        mPopupRight.setOutsideTouchable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        mPopupRight.setBackgroundDrawable(dw);
        // Hides the shadow that the more button shows before opening the popup.
        mPopupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                findViewById(R.id.iv_main_shadow).setVisibility(View.GONE);
            }
        });
        setMore(R.drawable.ic_top_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.iv_main_shadow).setVisibility(View.VISIBLE);
                // 设置好参数之后再show
                mPopupRight.showAsDropDown(v);
            }
        });
        // Runs asynchronously. Until its reply arrives, mExit stays false.
        checkStatus();
        EventBus.getDefault().register(this);
        setInitSelected(1);
        // The group member list is requested only when it is not already loaded for this group.
        if (!mMemberManager.isMemberGet(mConversation.getTargetId()))
            mMemberManager.requestGroupMember(mConversation.getTargetId(), mDramaId);

    }


    @Override
    protected void onStart() {
        super.onStart();
        mConversationManager.onResume(mConversation);

        // While no role data exists, each start shows the loading view and fetches again.
        // Returning to the screen after a failed fetch therefore retries.
        if (mDramaData == null) {
            findViewById(R.id.rl_chat_loading).setVisibility(View.VISIBLE);
            getRoleInfo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending messages are removed so that a delayed role reply cannot touch fragments after
        // destroy.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        // The quit request is fire-and-forget, and its reply is ignored.
        if (mExit)
            quit();

        mMemberManager.clear(mConversation.getTargetId());
        MemberAtManager.getInstance().clear();
        ConversationManager.getInstance().onPause(mConversation);
    }


    public void onEventMainThread(DramaNoticeEvent event) {
        switch (event.eventType) {
            case TYPE_JOIN:
                // A join notice for this drama refetches role info. Because the pages already
                // exist by then, only the role data is updated.
                if (mDramaId.equals(event.uid)) {
                    getRoleInfo();
                }
                break;

            case TYPE_DELETE:
                // Deletion of this group closes the screen. Other groups are ignored.
                if (TextUtils.equals(event.uid, mConversation.getTargetId()))
                    finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_fragment_left:
                finish();
                break;
            case R.id.ll_drama_detail:
                IMUIHelper.openStoryDetail(this, mDramaId);
                mPopupRight.dismiss();
                break;

            case R.id.ll_drama_play:

                // Ignored until role data has loaded. The member manager's data id is set before
                // the details screen opens.
                if (mDramaData != null) {
                    mMemberManager.setDataId(mDramaId);
                    IMUIHelper.openStoryGroupDetailsActivity(this, mTvTitle.getText().toString(),
                            mConversation.getTargetId(), mChatGroup);
                    mPopupRight.dismiss();
                }
                break;

            case R.id.ll_drama_role:
                // With a role (exist 1), this opens the user's own group card. Without role data
                // or without a role, it opens the role application instead. The popup is dismissed
                // either way.
                if (mDramaData != null && mDramaData.exist == 1) {
                    LoginManager manager = LoginManager.getInstance();
                    IMUIHelper.openHisGroupCardActivity(this, manager
                                    .getLoginUid(this),
                            mDramaId,mDramaData.creatorid, manager.getUserAvatar());
                } else {
                    IMUIHelper.openRoleApplyActivity(this, mDramaId, "", false);
                }
                mPopupRight.dismiss();
                break;
        }
    }

    private void checkStatus() {
        // Only a non-null OK reply is posted as message 1. Errors and network failures leave mExit
        // unchanged.
        ClientManager.getInstance().get("http://api.example/api/v3/drama/checkUserInDrama?dramaid=" +
                mDramaId, new ClientManager.ClientResponse<DramaStatus>() {

            @Override
            public Type getType() {
                return DramaStatus.class;
            }

            @Override
            public void onSucess(DramaStatus result) {
                if (result != null && result.isResultOk())
                    mHandler.obtainMessage(1, result).sendToTarget();
            }

            @Override
            public void onError(int code, String result) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }

    private void quit() {
        ClientManager.getInstance().get("http://api.example/api/v3" +
                "/drama/quit?dramaid=" +
                mDramaId, new ClientManager.ClientResponse<EnResultBase>() {

            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
            }

            @Override
            public void onError(int code, String result) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }

    /**
     * An OK reply is posted as message 0 with a 100ms delay. Errors are ignored, so the loading
     * view stays until a later fetch succeeds.
     */
    private void getRoleInfo() {
        ClientManager.getInstance().get(String.format("http://api" +
                ".example/api/v3/drama/role/get?dramaid=%s", mDramaId), new ClientManager
                .ClientResponse<DramaInfo>() {

            @Override
            public Type getType() {
                return DramaInfo.class;
            }

            @Override
            public void onSucess(DramaInfo result) {
                if (result != null && result.isResultOk())
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(0, result), 100);
            }

            @Override
            public void onError(int code, String result) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }
}
