/*
 * Runs the chat screen of one public story group: it opens the group conversation, shows its
 * messages in a pull-to-refresh list and sends text typed in the input view. ChatDataManager loads
 * and sends messages and reports results to mHandler. The handler alone grows mMsgList, the full
 * history, and feeds the adapter, which can be switched to hide chat-type messages. EventBus
 * events bring in received messages, role changes, plot updates and exit requests. Role details
 * from YXAuthPlayManager are stamped onto two reusable message extras, one per input mode, and a
 * tip sequence kept in SharedPreferences steers the user through the input controls.
 */
package com.velrorix.newdevelop.activity;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.authchat.AuthChatAdapter;
import com.im.basemng.ChatDataManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.utils.RongEvents;
import com.im.widget.ItemsClickInterface;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.event.MessageEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.OfficialPlotJsonBean;
import com.velrorix.newdevelop.customview.AuthChatInputView;
import com.velrorix.newdevelop.customview.AuthPlayPop;
import com.velrorix.newdevelop.customview.AuthplayTopView;
import com.velrorix.newdevelop.event.AuthChatModifyEvent;
import com.velrorix.newdevelop.event.AuthExitSceneEvent;
import com.velrorix.newdevelop.event.AuthGloablEvent;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.customview.AuthPlayGuideView;
import com.velrorix.utils.DensityUtil;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开剧的发送消息接收消息
 *
 */
public class AuthPlayChatActivity extends TTBaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, AuthplayTopView.AnimaDoneListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AuthChatInputView.AuthPlayInputCallBack, AuthPlayGuideView.AuthPlayGuideCallBack {

    private PullToRefreshListView lvPTR;
    PullToRefreshBase<ListView> refreshView;
    private AuthChatAdapter authPlayChatAdapter;
    private TextView tv_title;
    private TextView tv_notice;
    private AuthChatInputView authChatInputView;
    private RelativeLayout rl_pb;
    private YxConversation mConversation;
    private ChatDataManager mDataManager;
    private ConversationManager mConversationManager;
    /**
     * Every loaded message, oldest first and unfiltered; the adapter may show only a subset when
     * isPreviewStory is set.
     */
    private List<YxMessage> mMsgList = new ArrayList<>();
    private String storyId;
    private String groupId;
    private String title;
    private String uid;
    /**
     * New messages counted while the story-only view is on; reset to 0 when that view is left.
     */
    private int noticeCount;
    /**
     * Small copy popup shown over a long-pressed text; mCacheCopy holds the text its button puts
     * on the clipboard.
     */
    private PopupWindow mCopyPop;
    private String mCacheCopy;

    private boolean isLoginSuccess;

    private ImageView iv_back, iv_more, iv_story, ivTip, ivGuide;
    private View llGuide;
    private AnimationDrawable mGuideDrawable;
    /**
     * Extra attached to messages sent in chat mode (type index 4); mPlayExtra is used in play mode
     * (type index 3).
     */
    private YxMessageExtra mChatExtra;
    private YxMessageExtra mPlayExtra;

    private AuthPlayPop authPlayPop;
    private YXAuthPlayManager mAuthManager;

    /**
     * True while the input is in role-play mode; chooses mPlayExtra over mChatExtra when sending
     * and drives the tip states.
     */
    private boolean isDisscuss = false;
    /**
     * Story-only view: messages whose extra type equals TypeMsgContent[4] are left out of the
     * adapter.
     */
    private boolean isPreviewStory = false;
    private final String mTipsStory = "1";
    private AuthplayTopView authplayTopView;
    private boolean isCardShow;
    private String plotContent;
    private String showAuthNote = "showAuthNote";

    private AuthPlayGuideView authPlayGuideView;
    private OfficialPlotJsonBean officialPlotJsonBean;

    /**
     * The three extras are read back in onCreate; no CONTENT extra means no plot message is sent
     * on open.
     */
    public static void openSelf(Context context, String storyId,
                                String groupId, String stroyTitle) {
        Intent intent = new Intent(context, AuthPlayChatActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", stroyTitle);
        context.startActivity(intent);
    }

    /**
     * With a non-empty content, onCreate sends it as a plot message through the
     * GET_ENTER_PERMISSION handler case.
     */
    public static void openSelf(Context context, String storyId,
                                String groupId, String stroyTitle, String content) {
        Intent intent = new Intent(context, AuthPlayChatActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("TITLE", stroyTitle);
        intent.putExtra("CONTENT", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_auth_play);
        // All of these may be null when the launcher omits them; title falls back to a default
        // label in initView.
        storyId = getIntent().getStringExtra("STORY_ID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        title = getIntent().getStringExtra("TITLE");
        plotContent = getIntent().getStringExtra("CONTENT");
        mAuthManager = YXAuthPlayManager.instance();
        mAuthManager.setAuthTitle(title);
        mChatExtra = new YxMessageExtra();
        mPlayExtra = new YxMessageExtra();
        uid = LoginManager.getInstance().getLoginUid(this);
        // initView must run before initListView and initData, which use the views it looks up.
        initView();
        initListView();
        YxConversation conversation = YxConversation.obtain(Conversation.ConversationType.GROUP,
                groupId, title);
        mConversationManager = ConversationManager.getInstance();
        // Everything below depends on an opened conversation; if openConversation returns null,
        // the data manager, event registration and data loading are all skipped.
        mConversation = mConversationManager.openConversation(conversation);
        if (null != mConversation) {
            mDataManager = new ChatDataManager(conversation, "official");
            // Registers the handler as observer, so loaded, synced and failed messages come back
            // as the message codes declared near mHandler.
            mDataManager.addOb(mHandler);
            beginNetRequest();
            // Subscribes with priority 95, so the onEventMainThread methods below start receiving
            // events only from here.
            EventBus.getDefault().register(this, 95);
            initData();
            mHandler.sendEmptyMessageDelayed(TIPS, 300);
            if (!TextUtils.isEmpty(plotContent)) {
                // The plot text is sent with whatever role the manager holds at this moment; the
                // handler case refreshes both extras before sending.
                mHandler.sendEmptyMessage(GET_ENTER_PERMISSION);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is groupId parsed as an int, so groupId must be a decimal number
            // or Integer.valueOf throws.
            notificationManager.cancel(Integer.valueOf(groupId));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Latest messages are fetched only while nothing is loaded yet, so coming back to the
        // screen does not reload the list.
        if (mMsgList.isEmpty()) {
            mDataManager.getLatestMessage();
        }

        mConversationManager.onResume(mConversation);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only CONTENT is taken from the new intent; story, group and title keep the values from
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        plotContent = intent.getStringExtra("CONTENT");
        if (!TextUtils.isEmpty(plotContent)) {
            mHandler.sendEmptyMessage(GET_ENTER_PERMISSION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mode is written before unregistering so getChatStatus can restore it on the next
        // visit to this story.
        saveChatStatus();
        EventBus.getDefault().unregister(this);
        if (null != ivGuide) {
            ivGuide.clearAnimation();
        }

        ConversationManager.getInstance().onPause(mConversation);
    }

    private void initView() {
        authPlayGuideView = (AuthPlayGuideView) findViewById(R.id.guide_view_auth_play);
        authplayTopView = (AuthplayTopView) findViewById(R.id.customview_auth_play_top);
        authChatInputView = (AuthChatInputView) findViewById(R.id.customview_auth_play_input);
        tv_title = (TextView) findViewById(R.id.tv_title_auth_play_chat);
        iv_back = (ImageView) findViewById(R.id.iv_back_auth_play_chat);
        iv_more = (ImageView) findViewById(R.id.iv_more_auth_play_chat);
        iv_story = (ImageView) findViewById(R.id.iv_story_auth_play_chat);
        tv_notice = (TextView) findViewById(R.id.tv_notice_count_auth_play_chat);
        lvPTR = (PullToRefreshListView) findViewById(R.id.lv_auth_play_chat);
        rl_pb = (RelativeLayout) findViewById(R.id.rl_pb_auth_chat);
        // The menu popup gets the top view and both ids so its actions can target this story and
        // group.
        authPlayPop = new AuthPlayPop(this, this);
        authPlayPop.hidePopItem();
        authPlayPop.setAuthplayTopView(authplayTopView);
        authPlayPop.setGroupIds(storyId, groupId);
        authplayTopView.setAnimDoneListener(this);
        authChatInputView.setInputCallBack(this);
        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        iv_story.setOnClickListener(this);
        lvPTR.setOnRefreshListener(this);
        lvPTR.setOnRefreshListener(this);
        if (!TextUtil.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("公开剧");
        }

        if (!TextUtils.isEmpty(storyId)) {
        }

        // Copy button shown inside mCopyPop; it copies the text cached by the last long-press and
        // closes the popup, swallowing any failure.
        ImageView copy = new ImageView(this);
        copy.setImageResource(R.drawable.ic_item_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // ClipData needs API 11; older devices use the plain-text setter of the
                    // clipboard.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipData data = ClipData.newPlainText("data", mCacheCopy);
                        manager.setPrimaryClip(data);
                    } else {
                        manager.setText(mCacheCopy);
                    }
                    mCopyPop.dismiss();
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
        // 54 x 41 dp focusable popup; the transparent background set below lets outside touches
        // dismiss it.
        mCopyPop = new PopupWindow(copy, DensityUtil.dip2px(this, 54), DensityUtil.dip2px(this, 41), true);
        mCopyPop.setTouchable(true);
        mCopyPop.setOutsideTouchable(true);
        mCopyPop.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initListView() {
        ListView mListView = lvPTR.getRefreshableView();
        // Adds a header row above the messages, so list positions run one ahead of mMsgList
        // indexes.
        mListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.tt_messagelist_header, lvPTR.getRefreshableView(), false));
        Drawable indicator = getResources().getDrawable(R.drawable.pull_to_refresh_indicator);
        // 29 dp converted to pixels for the vertical bounds of the loading indicator; at density 2
        // that is 58 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        indicator.setBounds(new Rect(0, px, 0, px));
        lvPTR.getLoadingLayoutProxy().setLoadingDrawable(indicator);
        mListView.setCacheColorHint(Color.WHITE);
        lvPTR.getRefreshableView().setSelector(new ColorDrawable(Color.WHITE));
        lvPTR.getRefreshableView().setSelector(new BitmapDrawable());
        // The adapter gets the logged-in uid; the callbacks below handle avatar taps and text
        // long-presses.
        authPlayChatAdapter = new AuthChatAdapter(this, uid, new ItemsClickInterface() {
            @Override
            public void onMentionShow() {
                // do nothing
            }

            @Override
            public void onIconClick(View v) {
                // Only a String tag opens the role page; it is passed as the first argument with
                // this story and group.
                if (v.getTag() != null && v.getTag() instanceof String) {
                    SceneMyRoleInfoActivity.openSelf(AuthPlayChatActivity.this, v.getTag().toString(), storyId, groupId);
                }
            }

            @Override
            public void onTextClick(View v) {
                // do nothing
            }

            @Override
            public void onTextLongClick(View v) {
                // Centers a 50 dp width over the view and lifts the popup above it: for a 300 px
                // wide view at density 2, x = (300 - 100) / 2 = 100 px and y = -height - 74 px.
                mCopyPop.showAsDropDown(v, (v.getWidth() - DensityUtil.dip2px(getApplicationContext(), 50)) / 2, -v.getHeight() - DensityUtil.dip2px(getApplicationContext(), 37));
                if (v instanceof TextView) {
                    // The text is cached after showing the popup; the copy button reads it only
                    // when tapped.
                    mCacheCopy = ((TextView) v).getText().toString();
                }
            }

            @Override
            public boolean displayImage(String url, ImageView imageview) {
                return false;
            }
        });
        lvPTR.setAdapter(authPlayChatAdapter);
        lvPTR.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard; returning false lets the list still
                // scroll and click.
                if (authChatInputView != null) {
                    authChatInputView.hidekeyBoard();
                }
                return false;
            }
        });
    }

    private void initData() {

        // The guide runs only on the first visit to a story and only for story ids "1" and "2";
        // other first visits skip both the guide and getChatStatus.
        if (checkGuideData()) {
            if ("1".equals(storyId) || "2".equals(storyId)) {
                authPlayGuideView.setVisibility(View.VISIBLE);
                authPlayGuideView.setAuthPlayGuideCallBack(this);
                if ("1".equals(storyId)) {
                    authPlayGuideView.setOriginData(0);
                } else {
                    authPlayGuideView.setOriginData(1);
                }
                authPlayGuideView.start();
            }
        } else {
            getChatStatus();
        }

        // The top card is shown unless it is already showing.
        if (null != authplayTopView && !authplayTopView.isCardShowing()) {
            authplayTopView.setVisibility(View.VISIBLE);
            authplayTopView.showView(true);
        }
        mChatExtra.setType(YxMessageExtra.TypeMsgContent[4]);
        mPlayExtra.setType(YxMessageExtra.TypeMsgContent[3]);
        // A cached membership lets the extras be stamped at once; otherwise permission is
        // requested from the manager, which is handed mHandler.
        if (null != mAuthManager.getCachePermission() && mAuthManager.getCachePermission().beMember()) {
            mChatExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
            mChatExtra.setAuthNpc(mAuthManager.getNpcStatus());
            mPlayExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
            mPlayExtra.setAuthAvatar(mAuthManager.getAuthAvatar());
            mPlayExtra.setAuthNpc(mAuthManager.getNpcStatus());
        } else {
            mAuthManager.getEnterPermission(this, storyId, groupId, title, mHandler);
        }

        mHandler.sendEmptyMessageDelayed(TIPS, 300);
    }

    /**
     * Returns true exactly once per story: the flag "auth_<storyId>" defaults to true and is set
     * to false on the first read, e.g. key "auth_7" for story 7.
     */
    private boolean checkGuideData() {
        boolean guide = false;
        if (!TextUtils.isEmpty(storyId)) {
            String key = "auth_" + storyId;
            if (SharedPreferenceUtils.getBooleanDate(this, key, true)) {
                SharedPreferenceUtils.saveBooleanDate(this, key, false);
                guide = true;
            }
        }
        return guide;
    }

    private void scrollToBottomListItem() {
        ListView lv = lvPTR.getRefreshableView();
        // Scrolls when the last visible row is past size - 2 (for 20 messages, position 19 or
        // later) or when the newest message is the user's own. For an empty list size - 2 is -2,
        // so the first test holds and get(-1) is never reached.
        if (lv != null && (lv.getLastVisiblePosition() > mMsgList.size() - 2 || TextUtils.equals(mMsgList.get(mMsgList.size() - 1).getSenderUserId(), uid))) {
            // Position mMsgList.size() is the last row because of the header, though in the
            // story-only view the adapter may hold fewer rows.
            lv.setSelection(mMsgList.size());
        }
    }

    private void sendMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            // Empty text only shows a toast; nothing is sent.
            T.show(this, getResources().getString(R.string.message_null), Toast.LENGTH_SHORT);
        } else {
            // Play mode sends with the role extra, chat mode with the chat extra; each path also
            // records analytics with the text length.
            if (isDisscuss) {
                UMUtils.markClickEvent(this, "3_1_Acting_Number");
                UMUtils.solveUMMarkLength(this, "3_1_Acting_WordNumber", content);
                mDataManager.sendTextMessage(content, mPlayExtra, null);
            } else {
                UMUtils.markClickEvent(this, "3_1_Chat_Number");
                UMUtils.solveUMMarkLength(this, "3_1_Chat_WordNumber", content);
                mDataManager.sendTextMessage(content, mChatExtra, null);
            }

            // The tip sequence advances after every send except one made in play mode while the
            // story-only view is on.
            if (!isPreviewStory || !isDisscuss) {
                setNextPlayTip();
            }
        }
    }


    /**
     * Builds a fresh extra of type index 2 carrying the current role, nick, avatar and NPC status,
     * so the shared chat and play extras are left untouched.
     */
    private void sendPlotMessage(String content) {
        YxMessageExtra extra = new YxMessageExtra();
        extra.setType(YxMessageExtra.TypeMsgContent[2]);
        extra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
        extra.setAuthAvatar(mAuthManager.getAuthAvatar());
        extra.setAuthNpc(mAuthManager.getNpcStatus());
        mDataManager.sendTextMessage(content, extra, null);
    }

    /**
     * Badge shows the count up to 98; from 99 on it stays "99".
     */
    private void handleNoteNum() {
        noticeCount++;
        tv_notice.setVisibility(View.VISIBLE);
        if (noticeCount < 99) {
            tv_notice.setText(noticeCount + "");
        } else {
            tv_notice.setText("99");
        }
    }

    /**
     * Of the message events only a failed send acknowledgement is acted on, with a toast.
     */
    public void onEventMainThread(MessageEvent event) {
        MessageEvent.Event type = event.getEvent();
        event.getMessageEntity();
        switch (type) {
            case ACK_SEND_MESSAGE_FAILURE:
                T.show(this, getString(R.string.message_send_failed), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * A FINISH request clears this group in the manager before closing the screen.
     */
    public void onEventMainThread(AuthExitSceneEvent event) {
        switch (event.type) {
            case FINISH:
                mAuthManager.exit(groupId);
                finish();
                break;
        }
    }

    // 角色名变化
    public void onEventMainThread(AuthChatModifyEvent event) {
        switch (event.type) {
            case MODIFY_ROLENAME:
                mPlayExtra.setAuthAvatar(mAuthManager.getAuthAvatar());
                // Both extras take the new role so later messages carry it; the hint shows role
                // and nick only in play mode.
                mChatExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                mPlayExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                if (isDisscuss) {
                    authChatInputView.setInputTextHint(mAuthManager.getAuthRole() + " " + mAuthManager.getAuthNick());
                } else {
                    authChatInputView.setInputTextHint(null);
                }
                break;
        }
    }

    // 剧情变化
    public void onEventMainThread(AuthGloablEvent event) {
        switch (event.type) {
            // Fetches the plot again with isUpdate true so the top card is shown once the new data
            // arrives.
            case UPDETE_PLOT:
                requestOfficialPlot(true);
                break;
        }
    }

    //Rong 接受消息
    public void onEventMainThread(RongEvents event) {
        switch (event.type) {
            case RE_MSG_RECEIVED:
                // Received messages go to the data manager rather than the list; mMsgList only
                // changes inside mHandler.
                mDataManager.addRongMessage((YxMessage) event.object);
                break;
        }
    }

    private void beginNetRequest() {
        requestOfficialPlot(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_auth_play_chat:
                finish();
                break;
            case R.id.iv_more_auth_play_chat:
                // Opening the menu shows the shadow view, which onDismiss hides again; the button
                // stays selected only if showPop reports success.
                if (!authPlayPop.isShowing()) {
                    findViewById(R.id.iv_main_shadow).setVisibility(View.VISIBLE);
                    iv_more.setSelected(authPlayPop.showPop(iv_more));
                } else {
                    authPlayPop.hidePop();
                    iv_more.setSelected(false);
                }
                break;
            case R.id.iv_story_auth_play_chat:
                UMUtils.markClickEvent(this, "3_1_Title_Switch");
                // Switching views rebuilds the adapter from mMsgList, so no message is lost by
                // hiding it.
                authPlayChatAdapter.clear();
                if (isPreviewStory) {
                    isPreviewStory = false;
                    iv_story.setSelected(isPreviewStory);
                    // Leaving the story-only view clears the badge and the counter of unseen
                    // messages.
                    tv_notice.setVisibility(View.GONE);
                    tv_notice.setText("");
                    noticeCount = 0;
                    authPlayChatAdapter.addUpList(mMsgList);
                    T.show(this, "当前查看戏文、水聊", Toast.LENGTH_SHORT);
                } else {
                    // Keeps every message whose extra type is not TypeMsgContent[4].
                    List<YxMessage> tmp = new ArrayList<>();
                    for (YxMessage m : mMsgList) {
                        if (!TextUtils.equals(m.getExtraType(), YxMessageExtra.TypeMsgContent[4])) {
                            tmp.add(m);
                        }
                    }
                    authPlayChatAdapter.addUpList(tmp);
                    isPreviewStory = true;
                    iv_story.setSelected(isPreviewStory);
                    T.show(this, "当前只看戏文", Toast.LENGTH_SHORT);
                }
                authPlayChatAdapter.notifyDataSetChanged();
                scrollToBottomListItem();
                break;
        }
    }

    /**
     * Posts uid, storyid and token asynchronously; errors are dropped, so the top card just keeps
     * its earlier data.
     */
    private void requestOfficialPlot(final boolean isUpdate) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("storyid", storyId);
        params.addParams("token", "110");
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/OfficialPlot", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        onReceiveOfficialPlot(response, isUpdate);
                    }
                });
    }

    private void onReceiveOfficialPlot(String json, boolean isUpdate) {
        try {
            officialPlotJsonBean = new Gson().fromJson(json, OfficialPlotJsonBean.class);
            // Only status "100" updates the card; a null status or malformed JSON throws and is
            // silently ignored.
            if (null != officialPlotJsonBean && officialPlotJsonBean.getStatus().getResult().equals("100")) {
                authplayTopView.setData(officialPlotJsonBean.getOfficialplot());
                // On an update the card is shown again unless it is already visible; the first
                // load relies on initData to show it.
                if (isUpdate) {
                    if (null != authplayTopView && !authplayTopView.isCardShowing()) {
                        authplayTopView.setVisibility(View.VISIBLE);
                        authplayTopView.showView(true);
                    }
                }
            }


        } catch (Exception e) {

        }
    }

    @Override
    public void clickInput() {
        closeTip(1);
    }

    @Override
    public void changeMode(boolean isOpened) {
        // isOpened becomes play mode; the hint and avatar then follow the manager's current role.
        isDisscuss = isOpened;
        if (isOpened) {
            isDisscuss = true;
            if (null != authChatInputView) {
                authChatInputView.setChatStatus(false);
                authChatInputView.setInputTextHint(mAuthManager.getAuthRole() + " " + mAuthManager.getAuthNick());
                mPlayExtra.setAuthAvatar(mAuthManager.getAuthAvatar());
            }
        } else {
            if (null != authChatInputView) {
                authChatInputView.setInputTextHint(null);
            }

        }
        if (!isOpened) {
            UMUtils.markClickEvent(this, "3_1_Acting_Click");
        } else {
            UMUtils.markClickEvent(this, "3_1_Chat_Click");
        }

        // Switching mode is step 2 for closeTip, which may advance the tip state from 2 to 3.
        closeTip(2);
    }

    @Override
    public void sendInputMessage(String str) {
        sendMessage(str);
    }

    @Override
    public void onDismiss() {
        iv_more.setSelected(false);
        findViewById(R.id.iv_main_shadow).setVisibility(View.GONE);
    }

    @Override
    public void doneAnim(boolean isShow) {
        isCardShow = isShow;
        if (!isShow) {
            authplayTopView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getOldMessages();
    }

    /**
     * Loads history older than the first loaded message; with nothing loaded yet the anchor id is
     * 0.
     */
    private void getOldMessages() {
        // 加载更早的消息
        if (!mMsgList.isEmpty()) {
            mDataManager.getMessageHistory(mMsgList.get(0).getMessageId());
        } else {
            mDataManager.getMessageHistory(0);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void cancel() {
        authPlayGuideView.setVisibility(View.GONE);
        if (storyId.equals("1")) {
            SharedPreferenceUtils.saveIntData(this, "tips_" + storyId, 1);
            mHandler.sendEmptyMessageDelayed(TIPS, 200);
        }
    }

    /**
     * 消息处理的Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIAL_DATA:
                    rl_pb.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        List<YxMessage> l = (List<YxMessage>) msg.obj;
                        // Initial data replaces the whole list.
                        mMsgList.clear();
                        mMsgList.addAll(l);
                        if (isPreviewStory) {
                            List<YxMessage> tmpList = new ArrayList<>();
                            for (YxMessage m : l) {
                                if (!TextUtils.equals(m.getExtraType(), YxMessageExtra.TypeMsgContent[4])) {
                                    tmpList.add(m);
                                }
                            }
                            // If every message in the batch is chat-type, older history is
                            // requested at once, and each empty filtered batch repeats this until
                            // a shown message or no data arrives.
                            if (tmpList.isEmpty()) {
                                getOldMessages();
                            } else {
                                authPlayChatAdapter.addUpList(tmpList);
                                authPlayChatAdapter.refreshAvatar(tmpList);
                                authPlayChatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            authPlayChatAdapter.addUpList(l);
                            authPlayChatAdapter.refreshAvatar(l);
                            authPlayChatAdapter.notifyDataSetChanged();
                        }
                    }
                    this.sendEmptyMessageDelayed(NO_MEMBER, 500);
                    scrollToBottomListItem();
                    break;
                case SYNC_OLD_DATA:
                    if (msg.obj != null) {
                        List<YxMessage> l = (List<YxMessage>) msg.obj;
                        // Older messages are put in front of the list, so index 0 stays the oldest
                        // and anchors the next history request.
                        mMsgList.addAll(0, l);
                        if (isPreviewStory) {
                            List<YxMessage> tmpList = new ArrayList<>();
                            for (YxMessage m : l) {
                                if (!TextUtils.equals(m.getExtraType(), YxMessageExtra.TypeMsgContent[4])) {
                                    tmpList.add(m);
                                }
                            }
                            if (tmpList.isEmpty()) {
                                getOldMessages();
                            } else {
                                authPlayChatAdapter.addUpList(tmpList);
                                authPlayChatAdapter.refreshAvatar(tmpList);
                                authPlayChatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            authPlayChatAdapter.addUpList(l);
                            authPlayChatAdapter.refreshAvatar(l);
                            authPlayChatAdapter.notifyDataSetChanged();
                        }
                        // The pull-down spinner is stopped only when a batch arrived; SYNC_LOST
                        // also stops it.
                        lvPTR.onRefreshComplete();
                    }
                    break;
                case SYNC_GET_NEW_DATA:
                    rl_pb.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        YxMessage newMsg = (YxMessage) msg.obj;
                        // New messages are appended to the full list even when the filter hides
                        // them.
                        mMsgList.add(newMsg);
                        if (isPreviewStory) {
                            if (!TextUtils.equals(newMsg.getExtraType(), YxMessageExtra.TypeMsgContent[4])) {
                                authPlayChatAdapter.addDownList(newMsg);
                                authPlayChatAdapter.setNewAvatar(newMsg);
                                authPlayChatAdapter.notifyDataSetChanged();
                            }
                            // The badge counts every new message in the story-only view, hidden
                            // chat messages included.
                            handleNoteNum();
                        } else {
                            authPlayChatAdapter.addDownList(newMsg);
                            authPlayChatAdapter.setNewAvatar(newMsg);
                            authPlayChatAdapter.notifyDataSetChanged();
                        }
                        // The input is cleared when the new message is the user's own or marked as
                        // sent, i.e. the echo of a send.
                        if (TextUtils.equals(newMsg.getSenderUserId(), uid) || newMsg.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
                            authChatInputView.setInputContent("");
                        }
                    }
                    scrollToBottomListItem();
                    break;
                // No break: an error continues into SYNC_LOST, so both codes hide the progress bar
                // and stop the refresh.
                case SYNC_ERROR:
                    rl_pb.setVisibility(View.GONE);
                case SYNC_LOST:
                    rl_pb.setVisibility(View.GONE);
                    authPlayChatAdapter.notifyDataSetChanged();
                    lvPTR.onRefreshComplete();
                    break;
                case SEND_MESSAGE_FAIL:
                    // Searches from the newest message for the id in arg1 and marks only the first
                    // match as failed.
                    for (int i = mMsgList.size() - 1; i >= 0; i--) {
                        if (mMsgList.get(i).getMessageId() == msg.arg1) {
                            mMsgList.get(i).setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);
                            authPlayChatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (null != msg.obj) {
                        // obj carries a Rong error code; group removal, a group ban and an invalid
                        // channel each get their own toast, other codes none.
                        if (RongIMClient.ErrorCode.NOT_IN_GROUP.equals(msg.obj)) {
                            Toast.makeText(AuthPlayChatActivity.this.getApplicationContext(), "你已经不在群中", Toast.LENGTH_SHORT).show();
                        } else if (RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP.equals(msg.obj)) {
                            Toast.makeText(AuthPlayChatActivity.this.getApplicationContext(), "你已经被禁言", Toast.LENGTH_SHORT).show();
                        } else if (RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.equals(msg.obj)) {
                            Toast.makeText(AuthPlayChatActivity.this.getApplicationContext(), "消失发送失败，建议退出重进", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case NO_MEMBER:
                    // Acts only when obj names this group, then copies the manager's role onto
                    // both extras.
                    if (msg.obj != null && TextUtils.equals(msg.obj.toString(), groupId)) {
                        mChatExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                        mPlayExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                        mPlayExtra.setAuthAvatar(mAuthManager.getAuthAvatar());
                    }
                    break;
                // Refreshes both extras from the manager before sending any pending plot text, so
                // the plot goes out with the current role.
                case GET_ENTER_PERMISSION:
                    mChatExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                    mPlayExtra.setRole(mAuthManager.getAuthRole(), mAuthManager.getAuthNick());
                    mPlayExtra.setAuthAvatar(mAuthManager.getAuthAvatar());
                    if (!TextUtils.isEmpty(plotContent)) {
                        sendPlotMessage(plotContent);
                    }
                    break;
                case TIPS:
                    showPlayTip();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for mHandler; each must stay distinct from the others, since every case is
     * chosen by msg.what.
     */
    private static final int NO_MEMBER = 0;
    private static final int GET_ENTER_PERMISSION = 1;
    private static final int TIPS = 100;
    private static final int INITIAL_DATA = 2001;
    private static final int SYNC_OLD_DATA = 2002;
    private static final int SYNC_GET_NEW_DATA = 2003;
    private static final int SYNC_ERROR = 2004;
    private static final int SYNC_LOST = 2005;
    private static final int SEND_MESSAGE_FAIL = 2006;

    /**
     * Restores play mode when the saved flag is true or the tip state is 3; e.g. story 5 reads
     * "tips_5" and "auth_play_chat_5".
     */
    private void getChatStatus() {
        if (!TextUtils.isEmpty(storyId)) {
            boolean chat = false;
            String key = "tips_" + storyId;
            int state = SharedPreferenceUtils.getIntData(this, key, 0);
            key = "auth_play_chat_" + storyId;
            if (SharedPreferenceUtils.getBooleanDate(this, key, false) || (state == 3)) {
                chat = true;
            }
            if (chat) {
                isDisscuss = true;
                if (null != authChatInputView) {
                    authChatInputView.setChatStatus(false);
                    authChatInputView.setInputTextHint(mAuthManager.getAuthRole() + " " + mAuthManager.getAuthNick());
                }
            } else {
                if (null != authChatInputView) {
                    authChatInputView.setInputTextHint(null);
                }

            }
        }
    }

    /**
     * Saves the current mode under "auth_play_chat_<storyId>"; any failure is ignored.
     */
    private void saveChatStatus() {
        try {
            if (!TextUtils.isEmpty(storyId)) {
                String key = "auth_play_chat_" + storyId;
                if (isDisscuss) {
                    SharedPreferenceUtils.saveBooleanDate(this, key, true);
                } else {
                    SharedPreferenceUtils.saveBooleanDate(this, key, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the tip for the stored state: 1 and 3 point at the input box, 2 at the play toggle,
     * and any other state, 0 or 4 included, hides the tip.
     */
    private void showPlayTip() {
        String key = "tips_" + storyId;
        int state = SharedPreferenceUtils.getIntData(this, key, 0);
        // The tip views and their animation are looked up once and reused on later calls.
        if (null == llGuide) {
            llGuide = findViewById(R.id.ll_guide_auth);
            ivGuide = (ImageView) llGuide.findViewById(R.id.iv_guide_auth);
            ivTip = (ImageView) llGuide.findViewById(R.id.iv_guide_tip);
            mGuideDrawable = (AnimationDrawable) ivGuide.getDrawable();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivGuide.getLayoutParams();
        switch (state) {
            case 1:
                // 20 px is added to the input box position in states 1 and 3.
                lp.leftMargin = authChatInputView.getInputX() + 20;
                break;
            case 2:
                ivTip.setImageResource(R.drawable.tip_auth_1);
                lp.leftMargin = authChatInputView.getPlayX();
                break;
            case 3:
                ivTip.setImageResource(R.drawable.tip_auth_2);
                lp.leftMargin = authChatInputView.getInputX() + 20;
                break;
            default:
                lp.leftMargin = 0;
                llGuide.setVisibility(View.GONE);
                break;
        }
        // The tip is shown only for a positive margin, so a position of 0 from the input view
        // leaves it hidden.
        if (lp.leftMargin > 0) {
            ivGuide.setLayoutParams(lp);
            llGuide.setVisibility(View.VISIBLE);
            if (null != mGuideDrawable) {
                mGuideDrawable.start();
            }
        }
    }

    /**
     *
     * @param position 1.点击输入框 2.切换模式
     */
    private void closeTip(int position) {
        if (null != llGuide) {
            String key = "tips_" + storyId;
            int state = SharedPreferenceUtils.getIntData(this, key, 0);
            // Step 1 always passes this test, being odd; step 2 passes only when the state is 2.
            // E.g. step 2 in state 3: 2 != 3 and 2 % 2 == 0, so nothing changes.
            if (position == state || position % 2 > 0) {
                switch (state) {
                    case 1:
                        // State 1 closes only in chat mode; states 2 and 3 close only in play
                        // mode.
                        if (!isDisscuss) {
                            ivGuide.clearAnimation();
                            llGuide.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (isDisscuss) {
                            ivGuide.clearAnimation();
                            llGuide.setVisibility(View.GONE);
                            // Switching to play mode in state 2 moves to state 3 and shows the
                            // next tip 100 ms later.
                            SharedPreferenceUtils.saveIntData(AuthPlayChatActivity.this, key, 3);
                            mHandler.sendEmptyMessageDelayed(TIPS, 100);
                        }
                        break;
                    case 3:
                        if (isDisscuss) {
                            ivGuide.clearAnimation();
                            llGuide.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Advances after a send: state 1 moves to 2 after a chat-mode send and shows the toggle tip
     * after 1100 ms; state 3 moves to 4 after a play-mode send, which hides the tip.
     */
    private void setNextPlayTip() {
        String key = "tips_" + storyId;
        int state = SharedPreferenceUtils.getIntData(this, key, 0);
        switch (state) {
            case 1:
                if (!isDisscuss) {
                    SharedPreferenceUtils.saveIntData(AuthPlayChatActivity.this, key, 2);
                    mHandler.sendEmptyMessageDelayed(TIPS, 1100);
                }
                break;
            case 3:
                if (isDisscuss) {
                    SharedPreferenceUtils.saveIntData(AuthPlayChatActivity.this, key, 4);
                    mHandler.sendEmptyMessageDelayed(TIPS, 100);
                }
                break;
        }
    }
}
