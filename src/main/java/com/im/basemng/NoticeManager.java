/*
 * Holds the user's notice list of friend, master, family, drama and role applications, and carries
 * out the review actions on it. getWebList loads the notices from the server and then calls
 * getRoleApplyList, which puts role applications at the front. Each review method sends one
 * request, changes the matching entity's status, may post a welcome or a private text through the
 * IM client, and reports the result through sendNotiMsg. Results reach both the caller's Handler
 * and the inherited mObserver. mApplyedList stops a second review of the same id while one is
 * pending.
 */
package com.im.basemng;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultRole;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.model.ManagerModel;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyEntity;
import com.velrorix.JsonBean.MyRoleAuditsJsonBean;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeManager extends ManagerModel {
    private static volatile NoticeManager mInstance;
    /**
     * True while getWebList's request is pending. Every callback clears it so the next call can
     * run.
     */
    private boolean mWebRequest = false;
    private LoginManager mLoginManager;
    /**
     * getWebList replaces this list, getRoleApplyList prepends to it, and the review callbacks
     * change entity statuses in place.
     */
    private ArrayList<ApplyEntity> mApplyList = new ArrayList<>();
    /**
     * Ids whose review request is pending. Each review method adds the id before sending and
     * removes it in every callback, so a repeated tap is dropped rather than sent twice.
     */
    private ArrayList<String> mApplyedList = new ArrayList<>();

    /**
     * Time of the newest notice marked read. It starts at 0, lives only in memory, and getMsgCount
     * counts only entries newer than it.
     */
    private long mLastTime = 0;

    private NoticeManager() {
        mLoginManager = LoginManager.getInstance();
    }

    public static NoticeManager getInstance() {
        // The lock is taken on every call, so two threads cannot each build an instance.
        synchronized (NoticeManager.class) {
            if (mInstance == null) {
                mInstance = new NoticeManager();
            }
        }
        return mInstance;
    }

    public void refreshNoti() {
        if (mObserver != null) {
            mObserver.sendEmptyMessage(1024);
        }
    }

    public List<ApplyEntity> getApplyList() {
        return mApplyList;
    }

    @Override
    public void onLoginOut() {
        // mApplyedList and mLastTime keep their values.
        mApplyList.clear();
        if (mObserver != null) {
            mObserver.sendEmptyMessage(1021);
        }
    }

    @Override
    public int getMsgCount() {
        int count = 0;
        // Loops over a shallow copy, so a list change from a callback during the loop cannot throw
        // ConcurrentModificationException.
        List<ApplyEntity> temp = (List<ApplyEntity>) mApplyList.clone();
        for (ApplyEntity en : temp) {
            // Counts entries with status "2" that are newer than the read time: times 500 and 300
            // with mLastTime 400 give 1.
            if (en.getStatus().equals("2") && en.getTime() > mLastTime) {
                count++;
            }
        }
        return count;
    }

    public void removeEntity(ApplyEntity en) {
        // The entry leaves the local list and observers get 1003 with arg1 3 before the server
        // delete is sent. The delete has no callback, so the local removal stands whatever the
        // server does.
        mApplyList.remove(en);
        if (mObserver != null) {
            mObserver.obtainMessage(1003, 3, 0).sendToTarget();
        }
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/notify/delete?id=%s&type=%s",
                en.getId(), en.getType()), null);
    }

    public void setReadTime() {
        // Reads only the first entry's time. If it is 700 and mLastTime is 400, mLastTime becomes
        // 700, and any entry no newer than 700 is no longer counted.
        if (!mApplyList.isEmpty()) {
            ApplyEntity en = mApplyList.get(0);
            if (en.getTime() > mLastTime)
                mLastTime = en.getTime();
        }
    }

    public ApplyEntity getEntity(String id) {
        for (ApplyEntity en : mApplyList) {
            if (en.equals(id)) {
                return en;
            }
        }
        return null;
    }

    public ApplyEntity getEntityByUid(String uid, String type) {
        for (ApplyEntity en : mApplyList) {
            // The type string picks which id is compared with uid: the user id for friend or
            // master types, the family id for family types and the drama id for drama types. The
            // first match is returned.
            if ((en.getUserId().equals(uid) && (type.contains("friend") || type.contains("master")))
                    || (en.getFamilyId().equals(uid) && type.contains("family"))
                    || (en.getDramaId().equals(uid) && type.contains("drama"))) {
                return en;
            }
        }
        return null;
    }

    public void getWebList() {
        // Drops the call while an earlier fetch is still pending.
        if (mWebRequest) {
            return;
        }
        mWebRequest = true;
        ClientManager.getInstance().get("http://star.app.example/api/v3/notify/list", new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return null;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mWebRequest = false;
            }

            @Override
            public void onSucess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    final ArrayList<ApplyEntity> list = new ArrayList<>();
                    try {
                        // Each array element is read as a JSON string and turned into an
                        // ApplyEntity by Gson. A JSONException stops parsing and keeps the items
                        // read so far.
                        JSONArray array = new JSONArray(result);
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String itemstr = array.getString(i);
                                ApplyEntity item = new Gson().fromJson(itemstr, ApplyEntity.class);
                                list.add(item);
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // the notices page shows mApplyList: it changes on the main thread, not this network one
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mApplyList.clear();
                            mApplyList.addAll(list);
                        }
                    });
                    // Role applications come from a second service and are added in that request's
                    // own callback, so 1021 is sent here and again when they arrive.
                    getRoleApplyList(mLoginManager.getLoginUid(null));
                    if (mObserver != null) {
                        mObserver.sendEmptyMessage(1021);
                    }
                } else if (mObserver != null) {
                    // An empty body leaves the list as it was and sends 1024.
                    mObserver.sendEmptyMessage(1024);
                }
                mWebRequest = false;
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mWebRequest = false;
            }
        });
    }


    public void getRoleApplyList(String uid) {
        OkHttpClientManager.RequestParams roleParams = new OkHttpClientManager.RequestParams();
        roleParams.addParams("uid", uid);
        // Posts the uid as a form parameter. A failed request, or a body Gson cannot read, leaves
        // the list unchanged.
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetMyStoryRoleApplications_v2", roleParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    MyRoleAuditsJsonBean myRoleAuditsJsonBean = null;
                    try {
                        myRoleAuditsJsonBean = new Gson().fromJson(response, MyRoleAuditsJsonBean.class);
                    } catch (Exception e) {
                    }
                    if (myRoleAuditsJsonBean != null && myRoleAuditsJsonBean.getList() != null) {
                        // Role applications go in front of the fetched notices, so setReadTime
                        // reads a role application's time whenever any were returned.
                        mApplyList.addAll(0, myRoleAuditsJsonBean.getList());
                    }
                    if (mObserver != null) {
                        mObserver.sendEmptyMessage(1021);
                    }
                } else if (mObserver != null) {
                    mObserver.sendEmptyMessage(1024);
                }
            }
        });
    }

    public void setRoleApply(final String applyid, final String approved, final Handler handler) {
        // If a review for this id is already pending, the call returns with no request and no
        // message.
        if (mApplyedList.contains(applyid)) {
            return;
        }
        mApplyedList.add(applyid);

        HashMap<String, String> map = new HashMap<>();
        map.put("applyid", applyid);
        map.put("approved", approved);

        ClientManager.getInstance().put("http://star.app.example/api/v3/drama/role/review", map, new ClientManager.ClientResponse<EnResultRole>() {
            @Override
            public Type getType() {
                return EnResultRole.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }

            @Override
            public void onSucess(EnResultRole result) {
                mApplyedList.remove(applyid);
                // On success, the first entity with this id gets the new status. Approval ("1")
                // also posts a welcome into the group id the server returns, carrying the role
                // type and name and the applicant's id and name.
                if (result.isResultOk()) {
                    if (!mApplyList.isEmpty()) {
                        for (ApplyEntity entity : mApplyList) {
                            if (TextUtils.equals("" + entity.getId(), applyid)) {
                                entity.setStatus(approved);
                                if (TextUtils.equals(approved, "1")) {
                                    YxMessageExtra extra = new YxMessageExtra();
                                    extra.setType(YxMessageExtra.TypeMsgContent[6]);
                                    extra.setRole(result.getRoleType(), result.getRoleName());
                                    extra.setWelcomeData(entity.getUserId(), entity.getUserName());
                                    sendWelcome(extra, "text", result.getGroupId());
                                }
                                break;
                            }
                        }
                    }
                    // Approval reports 1025 and refusal reports 1026. A failed review reports
                    // 1027, with the server's error text when there is one.
                    if (TextUtils.equals(approved, "1")) {
                        sendNotiMsg(handler, 1025, null);
                    } else {
                        sendNotiMsg(handler, 1026, null);
                    }
                } else {
                    sendNotiMsg(handler, 1027, result.getErrMsg());
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }
        });
    }

    public void setFriendApply(final String applyid, final String operate, final Handler handler) {
        if (mApplyedList.contains(applyid)) {
            return;
        }
        mApplyedList.add(applyid);

        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/user/friend/review?operate=%s&id=%s", operate, applyid), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }

            @Override
            public void onSucess(EnResultBase result) {
                mApplyedList.remove(applyid);
                if (result.isResultOk()) {
                    for (ApplyEntity en : mApplyList) {
                        // Ids are compared as strings because applyid arrives as text.
                        if (applyid.equals(en.getId().toString())) {
                            en.setStatus(operate);
                            // Operate "4" is acceptance: the applicant then gets a private
                            // "friend" text message carrying the extra.
                            if (TextUtils.equals(operate, "4")) {
                                YxMessageExtra extra = new YxMessageExtra();
                                extra.setType(YxMessageExtra.TypeMsgContent[6]);
                                sendTextMessage(YxConversation.obtain(Conversation.ConversationType.PRIVATE, en.getUserId(), en.getUserName()), "friend", extra);
                            }
                            break;
                        }
                    }
                    if (TextUtils.equals(operate, "4")) {
                        sendNotiMsg(handler, 1025, null);
                    } else {
                        sendNotiMsg(handler, 1026, null);
                    }
                } else {
                    // A review the server rejects reloads the notice list before 1027 is reported.
                    getWebList();
                    sendNotiMsg(handler, 1027, result.getErrMsg());
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }
        });
    }

    public void setMasterApply(final String applyid, final String operate, final Handler handler) {
        if (mApplyedList.contains(applyid)) {
            return;
        }
        mApplyedList.add(applyid);

        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/user/master/review?operate=%s&id=%s", operate, applyid), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mApplyedList.remove(applyid);
            }

            @Override
            public void onSucess(EnResultBase result) {
                mApplyedList.remove(applyid);
                if (result.isResultOk()) {
                    for (ApplyEntity en : mApplyList) {
                        if (applyid.equals(en.getId().toString())) {
                            en.setStatus(operate);
                            if (TextUtils.equals(operate, "4")) {
                                YxMessageExtra extra = new YxMessageExtra();
                                extra.setType(YxMessageExtra.TypeMsgContent[6]);
                                // Accepting also clears the new-master flag for that user in
                                // ConversationManager, before the private "master" message is
                                // sent.
                                ConversationManager.getInstance().setNewMasterStatus(en.getUserId(), false);
                                sendTextMessage(YxConversation.obtain(Conversation.ConversationType.PRIVATE, en.getUserId(), en.getUserName()), "master", extra);
                            }
                            break;
                        }
                    }
                    if (TextUtils.equals(operate, "4")) {
                        sendNotiMsg(handler, 1025, null);
                    } else {
                        sendNotiMsg(handler, 1026, null);
                    }
                } else {
                    getWebList();
                    sendNotiMsg(handler, 1027, result.getErrMsg());
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mApplyedList.remove(applyid);
            }
        });
    }

    public void setFamilyApply(final ApplyEntity data, final String operate, final Handler handler) {
        // This guard is keyed by family id, so only one review per family can be pending at a
        // time, whichever applicant it concerns.
        if (mApplyedList.contains(data.getFamilyId())) {
            return;
        }
        mApplyedList.add(data.getFamilyId());

        // The query carries the applicant's user id and the family id. The entity's own id is used
        // only to find it in the list below.
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/family/review?operate=%s&uid=%s&id=%s", operate, data.getUserId(), data.getFamilyId()), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mApplyedList.remove(data.getFamilyId());
                sendNotiMsg(handler, 1027, null);
            }

            @Override
            public void onSucess(EnResultBase result) {
                mApplyedList.remove(data.getFamilyId());
                if (result != null && result.isResultOk()) {
                    for (ApplyEntity entity : mApplyList) {
                        if (data.getId() == entity.getId()) {
                            entity.setStatus(operate);
                            if (TextUtils.equals(operate, "4")) {
                                YxMessageExtra extra = new YxMessageExtra();
                                extra.setType(YxMessageExtra.TypeMsgContent[6]);
                                // The welcome names the applicant and goes to the family's group
                                // conversation.
                                extra.setWelcomeData(entity.getUserId(), entity.getUserName());
                                sendWelcome(extra, "family", entity.getFamilyId());
                            }
                            break;
                        }
                    }
                    if (TextUtils.equals(operate, "4")) {
                        sendNotiMsg(handler, 1025, null);
                    } else {
                        sendNotiMsg(handler, 1026, null);
                    }
                } else {
                    sendNotiMsg(handler, 1027, result != null ? result.getErrMsg() : null);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mApplyedList.remove(data.getFamilyId());
                sendNotiMsg(handler, 1027, null);
            }
        });
    }

    /**
     * Answers a family invitation. The record id goes to the server as recordId and the family id
     * as id, and applyid also keys the pending guard.
     */
    public void setFamilyInvite(final String familyId, final String applyid, final String operate, final Handler handler) {
        if (mApplyedList.contains(applyid)) {
            return;
        }
        mApplyedList.add(applyid);
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/family/reviewInvite?operate=%s&recordId=%s&id=%s", operate, applyid, familyId), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }

            @Override
            public void onSucess(EnResultBase result) {
                mApplyedList.remove(applyid);
                if (result != null && result.isResultOk()) {
                    for (ApplyEntity en : mApplyList) {
                        if (TextUtils.equals(applyid, en.getId().toString())) {
                            en.setStatus(operate);
                            if (TextUtils.equals(operate, "4")) {
                                YxMessageExtra extra = new YxMessageExtra();
                                extra.setType(YxMessageExtra.TypeMsgContent[6]);
                                // Unlike setFamilyApply, the welcome names the logged-in user, not
                                // the entity's user, and goes to the entity's family group.
                                extra.setWelcomeData(mLoginManager.getLoginUid(null), mLoginManager.getUserName());
                                sendWelcome(extra, "family", en.getFamilyId());
                            }
                            break;
                        }
                    }
                    if (TextUtils.equals(operate, "4")) {
                        sendNotiMsg(handler, 1025, null);
                    } else {
                        sendNotiMsg(handler, 1026, null);
                    }
                } else {
                    sendNotiMsg(handler, 1027, result != null ? result.getErrMsg() : null);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mApplyedList.remove(applyid);
                sendNotiMsg(handler, 1027, null);
            }
        });
    }

    /**
     * Accepts a drama invite by collecting the drama and deleting the invite notice. Both requests
     * are sent without callbacks, so neither the list nor any Handler is updated.
     */
    public void agreeDramaInviet(String dramaid, long inviteid) {
        ClientManager.getInstance().get("http://star.app.example//api/v3/drama/collect?dramaid=" + dramaid, null);
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/notify/delete?id=%s&type=%s", inviteid, "drama_invite"), null);
    }

    public void rejectDramaInvite(final String applyid, final Handler handler) {
        // Rejection is always sent as operate "3", and this method keeps no pending guard.
        ClientManager.getInstance().get(String.format("http://star.app.example/api/v3/drama/review?id=%s&operate=%s", applyid, "3"), new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onError(int errorCode, String msg) {
                sendNotiMsg(handler, 1027, null);
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result != null && result.isResultOk()) {
                    // There is no break here, so every entity with this id is marked "3".
                    for (ApplyEntity en : mApplyList) {
                        if (TextUtils.equals(applyid, en.getId().toString())) {
                            en.setStatus("3");
                        }
                    }
                    sendNotiMsg(handler, 1026, null);
                } else {
                    sendNotiMsg(handler, 1027, result != null ? result.getErrMsg() : null);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                sendNotiMsg(handler, 1027, null);
            }
        });
    }

    /**
     * The same what code and text go to the caller's handler and to the observer, each only when
     * it is not null.
     */
    private void sendNotiMsg(Handler handler, int what, String str) {
        if (handler != null) {
            handler.obtainMessage(what, str).sendToTarget();
        }
        if (mObserver != null) {
            mObserver.obtainMessage(what, str).sendToTarget();
        }
    }

    /**
     * Sends msg as the text body, signed with the logged-in user's id, name and avatar. The
     * extra's JSON is attached when an extra is given.
     */
    public void sendTextMessage(YxConversation con, final String msg, YxMessageExtra extra) {
        TextMessage textMessage = TextMessage.obtain(msg);
        UserInfo userInfo = new UserInfo(mLoginManager.getLoginUid(null), mLoginManager.getUserName(),
                Uri.parse(mLoginManager.getUserAvatar()));
        textMessage.setUserInfo(userInfo);
        if (extra != null)
            textMessage.setExtra(extra.getJson());
        mImClient.sendMessage(con.getConversationType(), con.getTargetId(), textMessage, "\u6536\u5230\u4e00\u6761\u6d88\u606f", null, null,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The flag is true only when the body is "text". This class passes
                        // "friend" or "master".
                        ConversationManager.getInstance().addNotiMessage(new YxMessage(message), TextUtils.equals(msg, "text"));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    /**
     * Posts to a group. The body is type itself: "text" for the role group, "family" for the
     * family group. The extra carries the welcome data.
     */
    public void sendWelcome(YxMessageExtra extra, final String type, String targetId) {
        TextMessage textMessage = TextMessage.obtain(type);
        UserInfo userInfo = new UserInfo(mLoginManager.getLoginUid(null), mLoginManager.getUserName(),
                Uri.parse(mLoginManager.getUserAvatar()));
        textMessage.setUserInfo(userInfo);
        textMessage.setExtra(extra.getJson());
        mImClient.sendMessage(Conversation.ConversationType.GROUP, targetId, textMessage, "\u6536\u5230\u4e00\u6761\u6d88\u606f", null, null,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // A "text" welcome is added with the flag true, a "family" one with false.
                        ConversationManager.getInstance().addNotiMessage(new YxMessage(message), TextUtils.equals(type, "text"));
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }
}
