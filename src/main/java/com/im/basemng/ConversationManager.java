/*
 * One instance, created on first use, holds both lists in memory. Received messages, sends, opens,
 * pins and removals all go through its methods, each of which updates the listed conversation,
 * tells the IM client where the change must persist, and posts a code to mObserver. Both lists are
 * re-sorted after every change that can move a conversation, so readers always see pinned
 * conversations first. Mute settings are kept apart from the lists, in shared preferences keyed by
 * the login uid. Conversations InfoManager does not know yet go to requestInfo, whose replies also
 * reach mObserver.
 */
package com.im.basemng;

import android.content.Context;
import android.text.TextUtils;

import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.model.ManagerModel;
import com.im.utils.RongEvents;
import com.im.utils.SpUtils;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 会话列表管理: the conversations of the IM client in two lists, chats (private and family
 * groups) and groups (story groups). It loads them at each login, follows received and sent
 * messages itself (RongEvents on the EventBus), and tells mObserver with the FLAG_CONVERSATION
 * codes of ConstantValues; arg1 of 1003 is 0 for the chat list and 2 for the group list.
 */
public class ConversationManager extends ManagerModel {
    /**
     * Assigned once under the class lock in getInstance; volatile makes the new instance visible
     * to threads that read it after the lock.
     */
    private static volatile ConversationManager mInstance;
    private LoginManager mLoginManager;
    /**
     * These are the very lists getChatList and getGroupList return, not copies, so callers see
     * later changes as they happen.
     */
    private ArrayList<YxConversation> mChatList = new ArrayList<>();
    private ArrayList<YxConversation> mGroupList = new ArrayList<>();
    /**
     * The conversation on screen: its new messages are read at once.
     */
    private YxConversation mCurrent;

    /**
     * 置顶的在前，其余按最后一条消息时间倒序
     */
    private Comparator<YxConversation> mOrder = new Comparator<YxConversation>() {
        @Override
        public int compare(YxConversation a, YxConversation b) {
            // Pinned state decides first. Within the same state the later sentTime comes first:
            // times 500 and 900 order 900 before 500. Long.compare avoids the overflow that
            // subtracting millisecond values could cause.
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getSentTime(), a.getSentTime());
        }
    };

    /**
     * Every call takes the class lock. A second instance would register with the EventBus again
     * and handle every event twice.
     */
    public static ConversationManager getInstance() {
        synchronized (ConversationManager.class) {
            if (mInstance == null) {
                mInstance = new ConversationManager();
            }
        }
        return mInstance;
    }

    private ConversationManager() {
        mLoginManager = LoginManager.getInstance();
        EventBus.getDefault().register(this);
        // If the client is already connected when the manager is first used, the Login_Success
        // event may already have passed, so the lists are loaded now.
        if (mImClient.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            loadConversations();
        }
    }

    public List<YxConversation> getChatList() {
        return mChatList;
    }

    public List<YxConversation> getGroupList() {
        return mGroupList;
    }

    /**
     * 未读消息总数
     */
    @Override
    public int getMsgCount() {
        // Mentions are not added separately, because addRongMessage counts each mention inside the
        // unread number too.
        int count = 0;
        for (YxConversation con : mChatList) {
            count += con.getUnreadMessageCount();
        }
        for (YxConversation con : mGroupList) {
            count += con.getUnreadMessageCount();
        }
        return count;
    }

    /**
     * 登录成功后读取会话列表
     */
    public void onEventMainThread(LoginEvent event) {
        if (event == LoginEvent.Login_Success) {
            loadConversations();
        }
    }

    public void onEventMainThread(RongEvents event) {
        // A recall replaces the latest message only of the conversation whose last message was the
        // recalled one; recalling an older message changes nothing in the lists.
        if (event.type == RongEvents.Type.RE_MSG_RECEIVED && event.object instanceof YxMessage) {
            addRongMessage((YxMessage) event.object);
        } else if (event.type == RongEvents.Type.RE_MSG_RECALL && event.object != null) {
            for (YxConversation con : all()) {
                if (con.getLatestMessageId() == event.msgId) {
                    con.setLatestMessage((MessageContent) event.object);
                    // Sent inside the loop, so the observer gets one 1002 for each matching
                    // conversation.
                    notifyOb(1002);
                }
            }
        }
    }

    private void loadConversations() {
        // The callback rebuilds both lists from scratch. onError does nothing, so the lists stay
        // as they were.
        mImClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The lists are cleared here, not before the call, so the old lists stay in place
                // until the new ones arrive.
                mChatList.clear();
                mGroupList.clear();
                if (conversations != null) {
                    for (Conversation one : conversations) {
                        YxConversation con = new YxConversation(one);
                        if (isChat(con)) {
                            mChatList.add(con);
                        } else {
                            mGroupList.add(con);
                        }
                    }
                }
                Collections.sort(mChatList, mOrder);
                Collections.sort(mGroupList, mOrder);
                // Only conversations InfoManager does not know are asked about; 1001 tells the
                // observer that the whole list changed.
                requestInfo(all());
                notifyOb(1001);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * 收到一条消息：更新会话，不在当前页面时增加未读数
     */
    @Override
    public void addRongMessage(YxMessage msg) {
        // By now updateConversation has re-sorted the lists, so the observer's 1002 finds the
        // conversation in its new place.
        YxConversation con = updateConversation(msg, msg.isChatType());
        // mCurrent may be null, and then the test simply fails and the message is counted as
        // unread.
        if (con.equals(mCurrent)) {
            // the chat on screen shows it: no unread count, and no notification
            mImClient.clearMessagesUnreadStatus(con.getConversationType(), con.getTargetId(), null);
            EventBus.getDefault().post(new RongEvents(RongEvents.Type.RE_MSG_SHOW));
        } else {
            con.setUnreadMessageCount(con.getUnreadMessageCount() + 1);
            // The uid is read without a context here. One message can add to both the unread count
            // and the mention count.
            if (msg.mentionUser(mLoginManager.getLoginUid(null))) {
                con.setMentionedCount(con.getMentionedCount() + 1);
            }
        }
        notifyOb(1002);
    }

    /**
     * 发送了一条消息：更新会话，草稿清空
     */
    public void addSendMessage(YxMessage msg) {
        YxConversation con = updateConversation(msg, msg.isChatType());
        // Only a non-empty draft leads to a client call, so an ordinary send writes nothing extra.
        if (!TextUtils.isEmpty(con.getDraft())) {
            con.setDraft("");
            mImClient.saveTextMessageDraft(con.getConversationType(), con.getTargetId(), "", null);
        }
        notifyOb(1005);
    }

    /**
     * 系统通知消息（欢迎、成为好友或师徒），group 为 true 时属于剧群
     */
    public void addNotiMessage(YxMessage msg, boolean group) {
        // group only decides the list for a new conversation; an existing one stays in whichever
        // list already holds it.
        updateConversation(msg, !group);
        notifyOb(1002);
    }

    /**
     * The conversation of msg, added to the chat or group list if new, with msg as its latest
     * message.
     */
    private YxConversation updateConversation(YxMessage msg, boolean chat) {
        // find searches both lists, so the chat flag matters only when no conversation exists yet.
        YxConversation con = find(msg);
        if (con == null) {
            // A new conversation starts with an empty title; requestInfo fetches its name and
            // avatar unless InfoManager already has them.
            con = YxConversation.obtain(msg.getConversationType(), msg.getTargetId(), "");
            (chat ? mChatList : mGroupList).add(con);
            requestInfo(Collections.singletonList(con));
        }
        con.setLatestMessage(msg.getContent());
        con.setLatestMessageId(msg.getMessageId());
        con.setObjectName(msg.getObjectName());
        con.setSenderUserId(msg.getSenderUserId());
        con.setSentStatus(msg.getSentStatus());
        con.setReceivedStatus(msg.getReceivedStatus());
        con.setSentTime(msg.getSentTime());
        con.setReceivedTime(msg.getReceivedTime());
        // Sorting after sentTime is set moves the conversation to the top of its pinned or
        // unpinned block.
        Collections.sort(mChatList, mOrder);
        Collections.sort(mGroupList, mOrder);
        return con;
    }

    /**
     * 打开会话：返回列表中的会话（没有时返回传入的会话），未读数清零
     */
    public YxConversation openConversation(YxConversation conversation) {
        if (conversation == null) {
            return null;
        }
        // A conversation that is not in the lists is returned as it was passed in, with its unread
        // counts untouched.
        YxConversation con = find(conversation);
        if (con == null) {
            return conversation;
        }
        // Keeps a title the caller already knows when the listed copy has none.
        if (TextUtils.isEmpty(con.getConversationTitle())) {
            con.setConversationTitle(conversation.getConversationTitle());
        }
        clearUnread(con);
        return con;
    }

    public void onResume(YxConversation conversation) {
        // From now until onPause, addRongMessage marks this conversation's messages as read
        // instead of counting them.
        mCurrent = conversation;
        if (conversation != null) {
            // clearUnread acts on the object passed in, not on the listed copy that find would
            // return.
            clearUnread(conversation);
        }
    }

    public void onPause(YxConversation conversation) {
        // Only the same conversation clears mCurrent, so a late onPause from the screen being left
        // does not undo the onResume of the screen being opened.
        if (mCurrent != null && mCurrent.equals(conversation)) {
            mCurrent = null;
        }
    }

    private void clearUnread(YxConversation con) {
        // When both counts are already zero, nothing is sent to the client or the observer, so
        // repeated opens cost nothing.
        if (con.getUnreadMessageCount() > 0 || con.getMentionedCount() > 0) {
            con.setUnreadMessageCount(0);
            con.setMentionedCount(0);
            mImClient.clearMessagesUnreadStatus(con.getConversationType(), con.getTargetId(), null);
            notifyOb(1006);
        }
    }

    public void saveLocalDraft(YxConversation conversation, String draft) {
        // The draft is set on the object passed in and on the listed copy, then saved to the
        // client even when the conversation is not listed.
        conversation.setDraft(draft);
        YxConversation con = find(conversation);
        if (con != null) {
            con.setDraft(draft);
        }
        mImClient.saveTextMessageDraft(conversation.getConversationType(), conversation.getTargetId(), draft, null);
        notifyOb(1004);
    }

    /**
     * 置顶或取消置顶
     */
    public void setTop(YxConversation conversation) {
        YxConversation con = find(conversation);
        if (con == null) {
            return;
        }
        // Toggles the pin, so two calls restore the old state; the client is given the new value.
        con.setTop(!con.isTop());
        mImClient.setConversationToTop(con.getConversationType(), con.getTargetId(), con.isTop(), null);
        Collections.sort(mChatList, mOrder);
        Collections.sort(mGroupList, mOrder);
        notifyOb(1007);
    }

    public void removeConversation(YxConversation conversation) {
        // list is 0 when the conversation was found in chats, 2 in groups and -1 in neither. The
        // client removal happens in every case, but only a listed conversation reaches the
        // observer.
        int list = mChatList.remove(conversation) ? 0 : (mGroupList.remove(conversation) ? 2 : -1);
        mImClient.removeConversation(conversation.getConversationType(), conversation.getTargetId(), null);
        if (list >= 0 && mObserver != null) {
            mObserver.obtainMessage(1003, list, 0).sendToTarget();
        }
    }

    /**
     * 删除该会话的本地消息
     */
    public void clearConversation(Conversation.ConversationType type, String targetId) {
        mImClient.clearMessages(type, targetId, null);
    }

    /**
     * 退出剧：移除该剧的群会话，返回群id（没有时为空）
     */
    public String removeDramaCon(String dramaId) {
        // Iterates over a copy because removeConversation removes from mGroupList. Only the first
        // matching group is removed.
        for (YxConversation con : new ArrayList<>(mGroupList)) {
            InfoConEntity info = InfoManager.getInstance().getConInfo(con.getTargetId());
            if (info != null && TextUtils.equals(info.dramaId, dramaId)) {
                removeConversation(con);
                return con.getTargetId();
            }
        }
        return "";
    }

    public boolean getMuteSet(Context context, String targetId) {
        return getMuteIds(context).contains(targetId);
    }

    public boolean isConverstaionMute(Context context, String targetId) {
        return getMuteSet(context, targetId);
    }

    /**
     * 消息屏蔽：屏蔽的会话不再通知，按用户保存
     */
    public void setMuteConversations(Context context, String targetId, boolean mute) {
        HashSet<String> ids = getMuteIds(context);
        if (mute) {
            ids.add(targetId);
        } else {
            ids.remove(targetId);
        }
        // The HashSet drops duplicates, so muting twice stores the id once; the order of ids in
        // the stored string is unspecified.
        getSp(context).setStringData(muteKey(context), TextUtils.join(",", ids));
    }

    private HashSet<String> getMuteIds(Context context) {
        String ids = getSp(context).getStringData(muteKey(context), "");
        HashSet<String> set = new HashSet<>();
        if (!TextUtils.isEmpty(ids)) {
            // Splitting an empty string would give one empty id, which is why the isEmpty check
            // comes first.
            set.addAll(Arrays.asList(ids.split(",")));
        }
        return set;
    }

    private SpUtils getSp(Context context) {
        // A single preference file, named after this class, serves every user; the uid in muteKey
        // keeps their lists apart.
        return SpUtils.getInstance(context, this.getClass().getName());
    }

    private String muteKey(Context context) {
        // The key follows whoever is logged in at the time of the call, so mute lists are read and
        // written per user.
        return "MUTE_" + mLoginManager.getLoginUid(context);
    }

    /**
     * The text of a welcome message (type "welcome"): its content is "friend", "master",
     * "family" or "text" (joined a story group).
     */
    public String getNotiMsg(TextMessage content, String uid) {
        YxMessageExtra extra = YxMessageExtra.obtain(content.getExtra());
        // The welcomed person is shown as 你 when it is the current user, and otherwise by the name
        // in the extra.
        String who = TextUtils.equals(uid, extra.getWelcomeUid()) ? "你" : extra.getWelcomeName();
        switch (content.getContent()) {
            case "friend":
                return "我们已经是好友了，开始聊天吧";
            case "master":
                return "我们已经是师徒了，开始聊天吧";
            case "family":
                return who + "加入了家族";
            case "text":
                return TextUtils.isEmpty(extra.getRoleTitle()) ? who + "加入了剧组"
                        : who + "加入了剧组，扮演" + extra.getRoleTitle();
            // Any other content is shown unchanged.
            default:
                return content.getContent();
        }
    }

    /**
     * 更新好友的名字和头像
     */
    public void refreshFriend(String targetId, String name, String portrait) {
        InfoConEntity info = InfoManager.getInstance().getConInfo(targetId);
        if (info != null) {
            info.name = name;
            info.avatar = portrait;
            // Only cached info is updated; a friend InfoManager does not know gets no new entry.
            InfoManager.getInstance().updatInfo(info);
        }
        // This PRIVATE conversation with the friend's id is built only to serve as the search key
        // for find.
        YxConversation con = find(YxConversation.obtain(Conversation.ConversationType.PRIVATE, targetId, name));
        if (con != null) {
            con.setConversationTitle(name);
            con.setPortraitUrl(portrait);
        }
        // 1008 is sent even when neither the info nor the conversation was found.
        notifyOb(1008);
    }

    /**
     * 成为师徒：master 为 true 时对方是师父，否则是徒弟
     */
    public void setNewMasterStatus(String uid, boolean master) {
        setRelation(uid, master ? "master" : "follower");
    }

    /**
     * 解除师徒关系，仍是好友
     */
    public void cancelMaster(String uid) {
        setRelation(uid, "friend");
    }

    private void setRelation(String uid, String relation) {
        InfoConEntity info = InfoManager.getInstance().getConInfo(uid);
        // An unknown uid changes nothing and sends no 1008.
        if (info != null) {
            info.relation = relation;
            InfoManager.getInstance().updatInfo(info);
            notifyOb(1008);
        }
    }

    @Override
    public void onLoginOut() {
        // The lists are cleared in place, so list references that callers hold become empty too.
        mChatList.clear();
        mGroupList.clear();
        mCurrent = null;
        notifyOb(1001);
    }

    /**
     * Private chats and family groups are chats; other groups are story groups.
     */
    private boolean isChat(YxConversation con) {
        if (con.getConversationType() == Conversation.ConversationType.PRIVATE) {
            return true;
        }
        // A group with cached info follows its family flag. Without info, the type is judged from
        // the latest message, and a group with no latest message counts as a story group.
        InfoConEntity info = InfoManager.getInstance().getConInfo(con.getTargetId());
        if (info != null) {
            return info.isFamilyType();
        }
        return con.getLatestMessage() != null && new YxMessage(Message.obtain(con.getTargetId(),
                con.getConversationType(), con.getLatestMessage())).isChatType();
    }

    /**
     * Asks the server for the names and avatars of conversations not yet known; the observer
     * gets 1008 when they arrive.
     */
    private void requestInfo(List<YxConversation> cons) {
        InfoManager infoManager = InfoManager.getInstance();
        // One request per conversation type, since addWebInfo takes a single type; types with no
        // unknown ids send nothing.
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            List<String> ids = new ArrayList<>();
            for (YxConversation con : cons) {
                if (con.getConversationType() == type && infoManager.getConInfo(con.getTargetId()) == null) {
                    ids.add(con.getTargetId());
                }
            }
            if (!ids.isEmpty()) {
                infoManager.addWebInfo(ids, type, mObserver);
            }
        }
    }

    /**
     * Linear search through all(), which copies both lists on every call.
     */
    private YxConversation find(Object conversation) {
        for (YxConversation con : all()) {
            if (con.equals(conversation)) {
                return con;
            }
        }
        return null;
    }

    /**
     * A new list each time, so callers can iterate it while the real lists change.
     */
    private List<YxConversation> all() {
        List<YxConversation> all = new ArrayList<>(mChatList);
        all.addAll(mGroupList);
        return all;
    }

    /**
     * Codes posted while no observer is set are dropped, not queued.
     */
    private void notifyOb(int what) {
        if (mObserver != null) {
            mObserver.sendEmptyMessage(what);
        }
    }
}
