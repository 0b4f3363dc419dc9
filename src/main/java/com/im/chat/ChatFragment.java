/*
 * Runs one chat screen: a pull-to-refresh message list, a custom keyboard, an announcement banner
 * and an @-mention jump button for one conversation and chat type. ChatDataManager loads, sends
 * and receives messages and reports back by posting numbered messages to mHandler. The cases in
 * mHandler change mMsgList and the adapter together on the main thread. EventBus events for
 * received or recalled messages, picked photos and @ names feed into the same manager or handler.
 * Create it with newInstance, which sets the conversation and managers on the instance, and call
 * setDramaInfo only after onCreateView, since it uses injected views.
 */
package com.im.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.NotiService;
import com.im.activitys.FragmentBaseAct;
import com.im.basemng.ChatDataManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.GroupMemberManager;
import com.im.basemng.LoginManager;
import com.im.basemng.MemberAtManager;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.layouts.BaseFragment;
import com.im.utils.AtEvents;
import com.im.utils.RongEvents;
import com.im.widget.ItemsClickInterface;
import com.im.widget.PopChat;
import com.im.widget.YxKeyboard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.GroupAnnouncementEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.imservice.event.SysEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.chat.MsgMianBanActivity;
import com.velrorix.ui.activity.newchat.GroupChatActivity;
import com.velrorix.ui.activity.other.PickPhotoActivity;
import com.velrorix.ui.adapter.album.ImageItem;
import com.velrorix.utils.CommonUtil;
import com.velrorix.utils.DensityUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, PopChat.onMsgDealListener {

    @InjectView(R.id.prl_chatlist)
    PullToRefreshListView mListView;
    @InjectView(R.id.rl_chat_announce)
    RelativeLayout mAnnounceView;
    @InjectView(R.id.yk_chat_input)
    YxKeyboard mInputView;
    @InjectView(R.id.iv_chat_applyrole)
    View mApplyRole;
    @InjectView(R.id.rl_chat_loading)
    RelativeLayout mLoadingView;
    @InjectView(R.id.iv_mention)
    View mBtnMention;

    /**
     * Set when this fragment opens the photo picker, so only the SelectEvent that follows sends
     * photos from this chat; cleared after sending.
     */
    private boolean mPicClick = false;
    private View mChatView;
    private YxConversation mConversation;
    private ChatAdapter mAdapter;
    /**
     * Messages shown, oldest first. History goes in at index 0 and new messages at the end, and
     * the adapter reads this same list.
     */
    private ArrayList<YxMessage> mMsgList;
    private ChatDataManager mChatManager;
    private ConversationManager mConManager;
    private final static int REQUEST_CAMERA = 100;

    private PopChat mCopyPop;
    private PopChat mRecallPop;

    /**
     * Chat type of this screen; initArgs overrides it from the arguments. It decides draft
     * restore, keyboard buttons, recall rights and which group messages are accepted.
     */
    private String mMsgType = YxMessageExtra.TypeMsgContent[1];
    /**
     * Unique id of the first message not of type TypeMsgContent[6]. While it is empty, history
     * comes from local storage by message id instead of the web.
     */
    private String mFirstMsg = "";
    /**
     * Group id used for web history, announcements and setMsgExtra; newInstance replaces this
     * default with the given group or the conversation's target id.
     */
    private String mChatGroup = "chat";
    private String mDramaID = "";
    private String mCreatorID = "";
    private MemberAtManager mAtManager;
    /**
     * Last seen name and portrait of the conversation's target user, kept so the stored friend is
     * refreshed only when they change.
     */
    private UserInfo mFriendInfo;
    private LoginManager mUserManager;
    private GroupMemberManager mMemberManager;

    /**
     * Only the chat type goes into the arguments. The conversation, group id and managers are set
     * directly on the new instance, and mHandler is registered with the data manager before any
     * view exists.
     */
    public static ChatFragment newInstance(String msgType, YxConversation conversation, String chatGroup) {
        ChatFragment mBaseFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FLAG_CHATTYPE", msgType);
        if (!TextUtils.isEmpty(chatGroup)) {
            mBaseFragment.mChatGroup = chatGroup;
        } else {
            mBaseFragment.mChatGroup = conversation.getTargetId();
        }
        mBaseFragment.mConversation = conversation;
        mBaseFragment.mChatManager = new ChatDataManager(conversation, msgType);
        mBaseFragment.mChatManager.addOb(mBaseFragment.mHandler);
        mBaseFragment.mConManager = ConversationManager.getInstance();
        mBaseFragment.mUserManager = LoginManager.getInstance();
        mBaseFragment.setArguments(bundle);
        return mBaseFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so the chat type is known when initView builds the adapter.
        initArgs();
        mMsgList = new ArrayList<>();
        // Registered here and unregistered in onDestroy, so the onEventMainThread methods also run
        // while the view is not shown.
        EventBus.getDefault().register(this);
        mAtManager = MemberAtManager.getInstance();
        mMemberManager = GroupMemberManager.getInstance();
    }

    /**
     * Applies role info to the extra data sent with messages. For chat type TypeMsgContent[0], an
     * empty role hides the keyboard and shows the apply button; otherwise the hint becomes the
     * role, or the login name, followed by a colon.
     */
    public void setDramaInfo(String msgType, String role, String dramaID, String creatID) {
        mChatManager.setMsgExtra(msgType, role, mChatGroup);
        mDramaID = dramaID;
        mCreatorID = creatID;
        if (mMsgType == YxMessageExtra.TypeMsgContent[0]) {
            // mApplyRole is used without a null check, so this branch needs onCreateView to have
            // run.
            if (TextUtils.isEmpty(role)) {
                mApplyRole.setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);
                mApplyRole.setOnClickListener(this);
            } else if (mInputView != null) {
                mApplyRole.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                mInputView.showBtnBoard();
                mInputView.setHint(role + ":");
            }
        } else {
            if (mInputView != null) {
                String loginName = mUserManager.getUserName();
                mInputView.setHint(loginName + ":");
            }
        }
        // Only drama chats fetch the announcement. The stored entity supplies the last board time,
        // or "0" when nothing is stored, and it is passed on so the update overwrites the same
        // record.
        if (!TextUtils.isEmpty(mDramaID)){
            GroupAnnouncementEntity groupAnnouncementEntity = DBInterface.instance().getGroupAnnouncementEntityByGroupId(mChatGroup);
            String DateTime = "0";
            if (groupAnnouncementEntity != null){
                DateTime = groupAnnouncementEntity.getDateTime();
            }else {
                groupAnnouncementEntity = new GroupAnnouncementEntity();
            }
            getStoryGroupBoard(DateTime,groupAnnouncementEntity);
        }
    }

    private void initArgs(){
        if (mChatManager != null) {
            mChatManager.addOb(mHandler);
        }
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("FLAG_CHATTYPE")) {
            mMsgType = bundle.getString("FLAG_CHATTYPE");
        }
        if (mConversation != null) {// 清除该会话的推送
            Intent intent = new Intent(getActivity(), NotiService.class);
            intent.putExtra("FLAG_NOTI_CANCEL", mConversation.getTargetId());
            getActivity().startService(intent);
        }
    }

    /**
     * Writes the input text as the conversation draft only when it differs from the stored draft,
     * so unchanged text causes no write; needs mConversation to be set.
     */
    public void saveDraft() {
        if (mInputView != null) {
            String msg = mInputView.getText().toString();
            if (!TextUtils.equals(msg, mConversation.getDraft())) {
                mConManager.saveLocalDraft(mConversation, msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mChatView = inflater.inflate(R.layout.layout_chat_fragment, container, false);
        // Injection must happen before initView, which uses every bound view.
        ButterKnife.inject(this, mChatView);
        initView();
        return mChatView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the latest messages only while the list is empty, so returning to the screen keeps
        // what is shown; the result comes back as handler case 2001.
        if (mMsgList.isEmpty() && mConversation != null) {
            mChatManager.getLatestMessage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the unread mention count unless the adapter still holds a mention message.
        if (!mAdapter.hasMentionMsg() && mConversation != null) {
            mConversation.setMentionedCount(0);
        }
    }

    /**
     * Empty names are ignored; others are inserted 300 ms later through handler case 9101.
     */
    private void addAtName(String atName) {
        if (!TextUtils.isEmpty(atName)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(9101, atName), 300);
        }

    }

    private void initView() {
        // The adapter shares mMsgList, so each handler case that changes the list only needs
        // notifyDataSetChanged afterwards.
        mAdapter = new ChatAdapter(getActivity(), mMsgList, mIconClicker);
        mAdapter.setType(mMsgType);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }
        });
        // Any touch on the list hides the keyboard panels. Returning false leaves the touch to the
        // list, so scrolling and item long clicks still work.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mInputView.hideInputView();
                return false;
            }
        });

        // 添加功能
        if (!TextUtils.equals(mMsgType,YxMessageExtra.TypeMsgContent[0])){
            // Other chat types always show the keyboard here; for TypeMsgContent[0] setDramaInfo
            // later chooses between the keyboard and the apply button.
            mInputView.setVisibility(View.VISIBLE);
        }

        mInputView.addCallback(new YxKeyboard.yxKeyboardCallback() {
            @Override
            public void onItemClick(YxKeyboard.ClickType pressType) {
                switch (pressType) {
                    case BtnBoard: {
                        UMUtils.markClickEvent(getActivity(), "4_panel_1");
                        // Opens the panel screen with the current text; its result comes back as
                        // request 44 in onActivityResult.
                        Intent intent = new Intent(getActivity(), MsgMianBanActivity.class);
                        intent.putExtra("INPUT_CONTENT", mInputView.getText().toString());
                        startActivityForResult(intent, 44);
                    }
                    break;
                    case BtnPic: {
                        // On API 23 and up, reading storage needs the runtime permission. Without
                        // it only the request is made and this tap ends, so the user must tap
                        // again after granting.
                        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                            break;
                        }
                        // When the host activity's album list is empty there is nothing to pick,
                        // so a toast is shown instead of opening the picker.
                        if (getActivity() instanceof FragmentBaseAct && ((FragmentBaseAct) getActivity()).mAlbumList.size() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
                            break;
                        }
                        Intent intent = new Intent(getActivity(), PickPhotoActivity.class);
                        // Started from the activity rather than the fragment. The photos are sent
                        // by the SelectEvent handler, which acts only while mPicClick is set.
                        getActivity().startActivityForResult(intent, 5);
                        getActivity().overridePendingTransition(R.anim.tt_album_enter, R.anim.tt_stay);
                        mPicClick = true;
                    }
                    break;
                    case BtnSend: {
                        String content = mInputView.getText().toString();
                        // Text made only of whitespace is rejected. Otherwise the untrimmed text
                        // is sent with the @ info found in it, and the input is cleared.
                        if (content.trim().equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.message_null), Toast.LENGTH_LONG).show();
                        } else {
                            if (mChatManager != null) {
                                mChatManager.sendTextMessage(content, null, mMemberManager.getMethionInfo(content));
                            }
                            mInputView.setText("");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onEmoSelect(String emoCode, String emoTitle) {
                // Logs five characters from index 4 of the emoji code when the code has at least
                // nine characters, else an empty label, then sends the emoji as an image message.
                MobclickAgent.onEvent(getActivity(), "emo_click", emoCode.length()>8?emoCode.substring(4,9):"");
                mChatManager.sendImageMessage(emoCode, emoTitle, emoTitle);
            }
        });

        if (mConversation != null) {
            // The draft is restored for private chats and for any chat type other than
            // TypeMsgContent[1].
            if (mConversation.getConversationType() == Conversation.ConversationType.PRIVATE || !TextUtils.equals(mMsgType, YxMessageExtra.TypeMsgContent[1])){
                mInputView.setText(mConversation.getDraft());
            }
            // In groups, type TypeMsgContent[0] hides the face button. Other types give the
            // keyboard mHandler for @ handling, and type TypeMsgContent[1] also shows the board
            // button.
            if (mConversation.getConversationType() == Conversation.ConversationType.GROUP) {

                if (mMsgType.equals(YxMessageExtra.TypeMsgContent[0])) {
                    mInputView.hideBtnFace();
                } else {
                    if (mMsgType.equals(YxMessageExtra.TypeMsgContent[1])) {
                        mInputView.showBtnBoard();
                    }
                    mInputView.addAtListener(mHandler);
                }
            }
        }
        // Both popups report back to this fragment; the one created with true is used for recall.
        mCopyPop = new PopChat(getActivity(), this, false);
        mRecallPop = new PopChat(getActivity(), this, true);
    }

    @Override
    public void copyMsg(YxMessage rongMessage) {
        // Only text messages can be copied. The clipboard call differs before Honeycomb, and the
        // popup closes only when the copy does not throw.
        if (rongMessage.getContent() instanceof TextMessage) {
            String copyString = ((TextMessage) rongMessage.getContent()).getContent();
            try {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clip = ClipData.newPlainText("data", copyString);
                    cmb.setPrimaryClip(clip);
                } else {
                    cmb.setText(copyString);
                }
                mCopyPop.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void recallMsg(YxMessage rongMessage) {
        // Only text messages are recalled; the list changes when a recall event reaches handler
        // case 2009.
        if (rongMessage.getContent() instanceof TextMessage) {
            mChatManager.recallMsg(rongMessage);
        }
    }

    /**
     * Jumps to the newest message when the user already sees one of the last two rows, or when the
     * newest message is the user's own. Example: with 50 messages the test is lastVisible > 47, so
     * showing row 48 or 49 scrolls. With an empty list, size - 3 is -3 and the last visible
     * position is at least -1, so the first test is true and get(size - 1) is never reached.
     */
    private void scrollToBottomListItem() {
        ListView mlistView = mListView.getRefreshableView();
        if (mlistView != null) {
            if (mlistView.getLastVisiblePosition() > mMsgList.size() - 3
                    ||TextUtils.equals(mMsgList.get(mMsgList.size() - 1).getSenderUserId(), mUserManager.getLoginUid(getActivity()))){
                mlistView.setSelection(mMsgList.size());
            }

        }
    }

    /**
     * Item callbacks from ChatAdapter. Views carry their YxMessage in the tag, so each callback
     * checks the tag type first.
     */
    private ItemsClickInterface mIconClicker = new ItemsClickInterface() {
        @Override
        public void onTextClick(View view) {
        }

        @Override
        public void onTextLongClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof YxMessage) {
                YxMessage bean = (YxMessage) view.getTag();
                // The recall popup also needs chat type TypeMsgContent[0]; otherwise the copy
                // popup is shown. Offsets place the popup 39dp above the bubble, right-aligned by
                // 90dp or 48dp, while for received messages a 43dp offset is halved.
                if (bean.getMessageDirection() == Message.MessageDirection.SEND) {
                    // 自己发出的消息在5分钟内可撤回
                    if ((bean.getSentTime()+300000L) > System.currentTimeMillis() && TextUtils.equals(mMsgType,YxMessageExtra.TypeMsgContent[0])){
                        mRecallPop.setCurrentMsg(bean);
                        mRecallPop.showAsDropDown(view, view.getWidth() - DensityUtil.dip2px(getActivity(), 90), (-view.getHeight() - DensityUtil.dip2px(getActivity(), 39)));
                    }else{
                        mCopyPop.setCurrentMsg(bean);
                        mCopyPop.showAsDropDown(view, view.getWidth() - DensityUtil.dip2px(getActivity(), 48), (-view.getHeight() - DensityUtil.dip2px(getActivity(), 39)));
                    }
                } else {
                    mCopyPop.setCurrentMsg(bean);
                    mCopyPop.showAsDropDown(view, (view.getWidth() - DensityUtil.dip2px(getActivity(), 43)) / 2, (-view.getHeight() - DensityUtil.dip2px(getActivity(), 39)));
                }
            }
        }

        // Clears the unread mention count when the adapter makes this call.
        @Override
        public void onMentionShow() {
            mConversation.setMentionedCount(0);
        }

        @Override
        public void onIconClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof YxMessage){
                YxMessage msgBean = (YxMessage) view.getTag();
                // Outside a drama, opens the sender's profile. When the sender id is null it falls
                // back to the user info inside the content.
                if (TextUtils.isEmpty(mDramaID)) {
                    if (null == msgBean.getSenderUserId()) {
                        UserInfo user = msgBean.getContent().getUserInfo();
                        if (user != null) {
                            IMUIHelper.openUserInfo(getActivity(), user.getUserId());
                        }
                    } else {
                        IMUIHelper.openUserInfo(getActivity(), msgBean.getSenderUserId());
                    }
                } else {
                    // Inside a drama, the role title and type are read from the message extra.
                    // Only text and image messages carry one; other kinds keep an empty extra.
                    MessageContent messageContent = msgBean.getContent();
                    YxMessageExtra extra = new YxMessageExtra();
                    if (messageContent instanceof TextMessage){
                        extra = YxMessageExtra.obtain(((TextMessage) messageContent).getExtra());
                    }else if (messageContent instanceof ImageMessage){
                        extra = YxMessageExtra.obtain(((ImageMessage) messageContent).getExtra());
                    }
                    UserInfo user = messageContent.getUserInfo();
                    // The user id from the content wins over the sender id; when neither is
                    // present, nothing opens.
                    String uid = msgBean.getSenderUserId();
                    if (user!=null){
                        uid = user.getUserId();
                    }
                    if (!TextUtils.isEmpty(uid)){
                        // Without both role fields the plain profile opens; otherwise the group
                        // card opens with the drama, creator and portrait.
                        if (TextUtils.isEmpty(extra.getRoleTitle()) || TextUtils.isEmpty(extra.getRoleType())) {
                            IMUIHelper.openUserInfo(getActivity(), uid);
                        } else {
                            String userPortraitUri = "";
                            if (user != null && user.getPortraitUri() != null){
                                userPortraitUri = msgBean.getContent().getUserInfo().getPortraitUri().toString();
                            }
                            IMUIHelper.openHisGroupCardActivity(getActivity(),uid,mDramaID,mCreatorID,userPortraitUri);
                        }
                    }
                }
            }
        }

        @Override
        public boolean displayImage(String imageUri, ImageView imageView) {
            return mChatManager.display(imageUri, imageView);
        }
    };

    /**
     * Main-thread handler registered with ChatDataManager through addOb. Each case is a message
     * code, and all changes to mMsgList happen here so the list and adapter stay in step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2: {
                    // Case 2 reopens the keyboard; onActivityResult posts it after returning from
                    // the panel.
                    mInputView.showInputView();
                }
                break;
                // 最新消息加载完成
                case 2001: {
                    mLoadingView.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        // The latest page replaces the whole list. With fewer than 30 messages,
                        // older history is requested at once to fill the screen.
                        mMsgList.clear();
                        mMsgList.addAll((java.util.List<YxMessage>) msg.obj);
                        mAdapter.refreshAvatar((java.util.List<YxMessage>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mMsgList.size() < 30) {
                        getHistory();
                    }
                    scrollToBottomListItem();
                }
                break;
                // 历史消息插入到列表顶部
                case 2002: {
                    if (msg.obj != null) {
                        java.util.List<YxMessage> historyList = (java.util.List<YxMessage>) msg.obj;
                        mMsgList.addAll(0, historyList);
                        mAdapter.refreshAvatar(historyList);
                        mAdapter.notifyDataSetChanged();
                        // Selecting position historyList.size() keeps the former top message in
                        // place: with 20 older messages, the old first message sits at row 20.
                        mListView.getRefreshableView().setSelection(historyList.size());
                        mListView.onRefreshComplete();
                    }
                }
                break;
                // 新增一条消息
                case 2003: {
                    mLoadingView.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        YxMessage bean = (YxMessage) ((YxMessage) msg.obj);
                        mMsgList.add(bean);
                        // 插入一条本地消息，检测其是否@了自己
                        if (bean.mentionUser(mUserManager.getLoginUid(getActivity()))) {
                            mAdapter.setMentionMsg(bean);
                        }
                        // 判断是否@了所有人，若@了所有人放在数据库
                        if (bean.mentionAllSend(mUserManager.getLoginUid(getActivity()))) {
                            mAtManager.recordAtAll(getActivity(), mConversation.getTargetId());
                        }
                        UserInfo user = bean.getContent().getUserInfo();
                        // 检测用户信息是否替换
                        if (user != null) {
                            mAdapter.setNewAvatar(user);
                            String portrait = user.getPortraitUri() == null ? "" : user.getPortraitUri().toString();
                            String friendPortrait = (mFriendInfo == null || mFriendInfo.getPortraitUri() == null) ? "" : mFriendInfo.getPortraitUri().toString();
                            // The stored friend is refreshed only when the sender is this
                            // conversation's target and its name or portrait differs from the
                            // cache. Null portraits count as empty text, and the first message
                            // from the target always refreshes because the cache starts null.
                            if (TextUtils.equals(mConversation.getTargetId(), user.getUserId()) && (mFriendInfo == null || !TextUtils.equals(user.getName(), mFriendInfo.getName()) || !TextUtils.equals(portrait, friendPortrait))) {
                                mConManager.refreshFriend(mConversation.getTargetId(), user.getName(), portrait);
                                mFriendInfo = user;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        sendEmptyMessageDelayed(0, 500);
                    }
                    // When the host is a GroupChatActivity it shows a new-message notice: 0 for
                    // type TypeMsgContent[0], 1 for any other type.
                    if (getActivity() instanceof GroupChatActivity) {
                        if (TextUtils.equals(mMsgType, YxMessageExtra.TypeMsgContent[0])) {
                            ((GroupChatActivity) getActivity()).showNewMsgNoti(0);
                        } else {
                            ((GroupChatActivity) getActivity()).showNewMsgNoti(1);
                        }
                    }
                    scrollToBottomListItem();
                }
                break;
                // Case 2004 only ends loading and the pull refresh; the list itself is unchanged.
                case 2004: {
                    mLoadingView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                }
                break;
                // 从第一条非欢迎消息开始获取网络消息
                case 2005: {
                    // The loop stops at the first message not of type TypeMsgContent[6] and takes
                    // its unique id; mIsBeWelcome ends true only when every message has that type.
                    if (!mMsgList.isEmpty()) {
                        boolean mIsBeWelcome = false;
                        for (int i = 0; i < mMsgList.size(); i++) {
                            if (!TextUtils.equals(mMsgList.get(i).getExtraType(), YxMessageExtra.TypeMsgContent[6])) {
                                mFirstMsg = mMsgList.get(i).getUId();
                                mIsBeWelcome = false;
                                break;
                            } else {
                                mIsBeWelcome = true;
                            }
                        }
                        // A matching message with an empty unique id leads to a local lookup of
                        // the first message. Otherwise web messages are fetched from mFirstMsg,
                        // which keeps its earlier value when every message had type
                        // TypeMsgContent[6].
                        if (TextUtils.isEmpty(mFirstMsg) && !mIsBeWelcome) {
                            mChatManager.getMsgById(mMsgList.get(0).getMessageId());
                            mListView.onRefreshComplete();
                        } else {
                            mChatManager.getWebMessage(mChatGroup, mFirstMsg, mDramaID);
                        }
                    } else {
                        mChatManager.getWebMessage(mChatGroup, mFirstMsg, mDramaID);
                    }
                    mLoadingView.setVisibility(View.GONE);
                }
                break;
                // Case 2008 replaces the first item when its message id matches, then falls
                // through to case 2007 to refresh and end the pull.
                case 2008: {
                    //如果是互相重复，这里需要替换掉
                    if (msg.obj != null) {
                        YxMessage bean = (YxMessage) ((YxMessage) msg.obj);
                        if (bean.getMessageId() == mMsgList.get(0).getMessageId()) {
                            mMsgList.remove(0);
                            mMsgList.add(0, bean);
                        }
                    }
                }
                case 2007: {
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                }
                break;
                // 消息发送失败
                case 2006: {
                    // arg1 holds the failed message id. The search runs from the newest end and
                    // marks only the first match.
                    for (int i = mMsgList.size() - 1; i >= 0; i--) {
                        if (mMsgList.get(i).getMessageId() == msg.arg1) {
                            mMsgList.get(i).setSentStatus(Message.SentStatus.FAILED);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // obj holds the error code. getActivity is checked because the fragment may be
                    // detached when the failure arrives, and only three codes show a toast.
                    if (msg.obj != null && getActivity()!=null) {
                        if (RongIMClient.ErrorCode.NOT_IN_GROUP.equals(msg.obj)) {
                            Toast.makeText(getActivity(), "你已经不在群中", Toast.LENGTH_SHORT).show();
                        } else if (RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP.equals(msg.obj)) {
                            Toast.makeText(getActivity(), "你已经被禁言", Toast.LENGTH_SHORT).show();
                        } else if (RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.equals(msg.obj)) {
                            Toast.makeText(getActivity(), "消失发送失败，建议退出重进", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                // 消息撤回
                case 2009: {
                    if (!mMsgList.isEmpty() && msg.obj != null && msg.obj instanceof RecallNotificationMessage) {
                        // arg1 is the recalled message id from the RongEvents handler. The notice
                        // takes the original message's user info so the avatar and name still
                        // show.
                        for (int i = mMsgList.size() - 1; i >= 0; i--) {
                            if (mMsgList.get(i).getMessageId() == msg.arg1) {
                                YxMessage message = mMsgList.get(i);
                                RecallNotificationMessage recallNotificationMessage = (RecallNotificationMessage) msg.obj;
                                recallNotificationMessage.setUserInfo(message.getContent().getUserInfo());
                                message.setContent(recallNotificationMessage);
                                mAdapter.notifyDataSetChanged();
                                // When the recalled message is the newest, the conversation's
                                // latest message becomes the notice as well.
                                if (i == mMsgList.size() - 1) {
                                    mConversation.setLatestMessage(recallNotificationMessage);
                                }
                                break;
                            }
                        }
                    }
                }
                break;
                // 显示@我的消息提示
                case 2010: {
                    // Acts only while mentions are unread. Until the adapter reports the list as
                    // shown, the same message is posted again every 100 ms. After that, the
                    // mention is cleared if its row is visible; if not, the jump button is shown,
                    // tagged with the message.
                    if (mConversation.getMentionedCount() > 0) {
                        if (mAdapter.isListShow()) {
                            if (msg.obj != null && msg.obj instanceof YxMessage) {
                                YxMessage bean = (YxMessage) msg.obj;
                                int index = mMsgList.indexOf(bean);
                                if (mAdapter.isPositionShow(index)) {
                                    mConversation.setMentionedCount(0);
                                } else {
                                    mBtnMention.setVisibility(View.VISIBLE);
                                    mBtnMention.setTag(bean);
                                    mBtnMention.setOnClickListener(ChatFragment.this);
                                }
                                mAdapter.setMentionMsg(bean);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            sendMessageDelayed(mHandler.obtainMessage(msg.what, msg.obj), 100);
                        }
                    }
                }
                break;
                case 9100: {
                    // Case 9100 opens the group member picker with the creator id and this
                    // conversation's target id.
                    IMUIHelper.openGroupMember(getActivity(), "选择成员", mCreatorID, mConversation.getTargetId(), true, 2);
                }
                break;
                // 在输入框中插入@名字
                case 9101: {
                    // The single character before startAt is replaced by @ and the name, so
                    // startAt must be at least 1 and within the text. Example: with "hi @" and
                    // startAt 4, the text becomes "hi @Tom" and the cursor goes to 3 + 4 = 7, the
                    // end of the name.
                    int startAt = mAtManager.getCurrentInex();
                    Editable inputText = mInputView.getText();
                    if (msg.obj != null && startAt > 0 && startAt <= inputText.length()) {
                        String atName = msg.obj.toString();
                        mAtManager.addAt(atName);
                        inputText.replace(startAt - 1, startAt, "@" + atName);
                        mInputView.setText(inputText);
                        mInputView.setSelection(atName.length() + startAt);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputView.showInputView();
                    }
                }
                break;
                // 从输入框中删除@名字
                case 9102: {
                    // Removes atName.length() characters starting at startAt, puts the cursor
                    // there and drops the name from the member manager. Nothing happens unless the
                    // text is longer than the name. Example: "hi @Tom x" with startAt 4 and name
                    // "Tom" becomes "hi @ x".
                    int startAt = mAtManager.getCurrentInex();
                    if (msg.obj != null && startAt >= 0) {
                        String atName = msg.obj.toString();
                        Editable inputText = mInputView.getText();
                        if (inputText.length() > atName.length()) {
                            mInputView.setText(inputText.replace(startAt, startAt + atName.length(), ""));
                            mInputView.setSelection(startAt);
                            mMemberManager.removeName(atName);
                            mInputView.getText();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 拍照图片的保存路径
     */
    private String takePhotoSavePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {
        // Results other than RESULT_OK, including cancel, are ignored for every request.
        Activity ctx = getActivity();
        if (resultCode != ctx.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 23: {
                File imgFile = new File(takePhotoSavePath);
                if (imgFile != null && imgFile.exists()) {
                }
            }
            break;
            case 44: {
                // Request 44 is the panel screen: its text replaces the input and the cursor goes
                // to the end. Case 2 is removed before it is posted, so several results open the
                // keyboard only once, 500 ms later.
                String content = data.getStringExtra("INPUT_CONTENT");
                mInputView.setText(content);
                mInputView.setSelection(content.length());
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessageDelayed(2, 500);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_applyrole: {
                UMUtils.markClickEvent(getActivity(), "4_apply_1");
                IMUIHelper.openRoleApplyActivity(getActivity(), mDramaID, "", false);
            }
            break;
            case R.id.iv_mention: {
                // Jumps to the tagged mention message when it is past the first row. In every case
                // it then hides the button and clears the mention count.
                if (v.getTag() != null && v.getTag() instanceof YxMessage) {
                    int index = mMsgList.indexOf(v.getTag());
                    if (index > 0) {
                        mListView.getRefreshableView().setSelection(index);
                    }
                }
                v.setVisibility(View.GONE);
                mConversation.setMentionedCount(0);
            }
            break;
            case R.id.bt_take_camera: {
                // Camera capture needs the runtime permission on API 23 and up; without it only
                // the request is made.
                if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    getImageFromCamera();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down asks getHistory for older messages from local storage or the web.
        getHistory();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    public void onEventMainThread(AtEvents events) {
        if (events != null && !TextUtils.isEmpty(events.getName())) {
            addAtName(events.getName());
        }
    }

    public void onEventMainThread(RongEvents events) {
        switch (events.type) {
            case RE_MSG_RECEIVED: {
                YxMessage message = (YxMessage) events.object;
                // In groups, only messages whose extra type equals this screen's chat type are
                // accepted, so screens of different types on one group each see their own. Private
                // chats take every message.
                if (mConversation.getConversationType() == Conversation.ConversationType.GROUP){
                    if (TextUtils.equals(mMsgType, message.getExtraType())) {
                        mChatManager.addRongMessage(message);
                    }
                }else{
                    mChatManager.addRongMessage(message);
                }
            }
            break;
            case RE_MSG_RECALL: {
                if (events.object != null) {
                    // The recall goes through handler case 2009 with the message id as arg1.
                    mHandler.obtainMessage(2009, events.msgId, 0, events.object).sendToTarget();
                }
            }
            break;
            default:
                break;
        }
    }

    public void onEventMainThread(SelectEvent event) {
        switch (event.getEvent()) {
            case TYPE_CHAT:
                // Photos are sent only if this fragment opened the picker. The flag is then reset
                // so later selections are not sent from here.
                if (mPicClick) {
                    List<ImageItem> list = event.getList();
                    mChatManager.sendPhotos(list, getActivity());
                    mPicClick = false;
                    mInputView.hideInputView();
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(SysEvent event) {
        mInputView.refresh();
    }

    /**
     * Chooses the history source. An empty list asks for local history from 0. With no web start
     * id yet, it asks for local history before the first message. Groups fetch web messages from
     * the first message not of type TypeMsgContent[6]. Other conversation types only end the pull
     * refresh.
     */
    private void getHistory() {
        if (!mMsgList.isEmpty() && mChatManager != null) {
            if (TextUtils.isEmpty(mFirstMsg)) {
                mChatManager.getMessageHistory(mMsgList.get(0).getMessageId());
            } else {
                if (mConversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    for (int i = 0; i < mMsgList.size(); i++) {
                        if (!TextUtils.equals(mMsgList.get(i).getExtraType(), YxMessageExtra.TypeMsgContent[6])) {
                            mFirstMsg = mMsgList.get(i).getUId();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(mFirstMsg)) {
                        mChatManager.getMsgById(mMsgList.get(0).getMessageId());
                        mListView.onRefreshComplete();
                    } else {
                        mChatManager.getWebMessage(mChatGroup, mFirstMsg, mDramaID);
                    }
                } else {
                    mListView.onRefreshComplete();
                }
            }
        } else {
            if (mChatManager != null) {
                mChatManager.getMessageHistory(0);
            }
        }
    }

    /**
     * 打开相机
     */
    private void getImageFromCamera() {
        // The photo is written to a file named after the current time. If no save path is
        // returned, the camera is not started.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        takePhotoSavePath = CommonUtil.getImageSavePath(String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (takePhotoSavePath != null) {
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoSavePath)));
            startActivityForResult(getImageByCamera, 23);
        }
    }

    /**
     * Posts the user, group, last known board time and a token of "0". On result "1" the first
     * board entry is shown in mAnnounceView and saved with the server's datetime, so the next call
     * sends that time.
     */
    private void getStoryGroupBoard(final String DateTime, final GroupAnnouncementEntity groupAnnouncementEntity){
        String UserID = LoginManager.getInstance().getLoginUid(getActivity());
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid", UserID);
        requestParams.addParams("groupid", mChatGroup);
        requestParams.addParams("latesttime", DateTime);
        requestParams.addParams("token", "0");
        OkHttpClientManager.postAsy("http://api.storychat.example:10001/GetStoryGroupBoard", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject data = new JSONObject(s);
                    // Any parse error or missing field is caught below and leaves no banner.
                    if ("1".equals(data.getString("result"))) {
                        JSONObject boardinfo = data.getJSONArray("boardinfo").getJSONObject(0);
                        // An empty title shows nothing and stores nothing.
                        if (!TextUtils.isEmpty(boardinfo.getString("title"))){
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            // Passing mAnnounceView as root attaches the layout to it, so the
                            // returned view is the container itself and the click listener covers
                            // the whole banner.
                            final View view = inflater.inflate(R.layout.group_announcement,mAnnounceView);
                            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                            tv_title.setText(boardinfo.getString("title"));
                            tv_content.setText(boardinfo.getString("content"));
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IMUIHelper.openGroupAnnouncementActivity(getActivity(),mChatGroup,mMsgType.equals(YxMessageExtra.TypeMsgContent[1]));
                                }
                            });

                            view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing only hides the inner layout for now; the entity is
                                    // still saved below.
                                    view.findViewById(R.id.ll_group_announcement).setVisibility(View.GONE);
                                }
                            });

                            groupAnnouncementEntity.setGroupId(mChatGroup);
                            groupAnnouncementEntity.setTitle(boardinfo.getString("title"));
                            groupAnnouncementEntity.setContent(boardinfo.getString("content"));
                            groupAnnouncementEntity.setDateTime(data.getString("datetime"));

                            DBInterface.instance().insertOrUpdateGroupAnnouncementEntity(groupAnnouncementEntity);

                        }

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                try {
                    // Network errors show the exception text in a long toast. A failure while
                    // showing it, such as getActivity returning null, is caught.
                    T.show(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                } catch (Exception ex) {
                }
            }
        });
    }
}
