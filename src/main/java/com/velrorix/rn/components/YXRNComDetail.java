/*
 * Serves as the React Native native module YXTheaterDetail for the story detail screen. JS reads
 * login constants, asks for the current ids, and sends named actions through addEvent, which
 * launch activities, send broadcasts, share, or join and leave group chats. buildInstance keeps a
 * single instance in a static field. sendMessage emits through that instance's context, so the
 * choices made in the dialogs opened by showSelectDialog and showAddDialog return to JS as
 * selectEvents or addEvents. The current theater and character ids live in public static fields
 * that addEvent, getDramaId and getCharId read.
 */
package com.velrorix.rn.components;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.im.NotiService;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.velrorix.JsonBean.GetStoryGroupInfo_v2_Bean;
import com.velrorix.entity.MemberEntity;
import com.velrorix.entity.StoryParentEntity;
import com.velrorix.imservice.event.CreateStoryEvent;
import com.velrorix.imservice.event.DramaNoticeEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.RnMainActivity;
import com.velrorix.ui.activity.story.ReadActivity;
import com.velrorix.ui.dialogs.EditDialog;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectDialog;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ShareUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class YXRNComDetail extends ReactContextBaseJavaModule {

    /**
     * Holds the most recent instance built by buildInstance. getInstance returns it, and
     * sendMessage emits through it rather than through this.
     */
    private static YXRNComDetail mInstance;

    private ReactContext mContext;
    private LoginManager mManager;
    /**
     * Static and public, so it is shared by every instance and can be set by other classes.
     * addEvent uses it for sharing, chat, reading, claiming, joining and leaving, and getDramaId
     * returns it unchanged.
     */
    public static String mCurrentTheaterId = "33953";
    /**
     * Returned to JS unchanged by getCharId. It starts empty and is not set anywhere in this
     * class.
     */
    public static String mCharId = "";
    private final String userid = "userid";
    private final String theaterid = "theaterid";
    /**
     * A template with one %s slot, which String.format fills with mCurrentTheaterId in the share
     * action.
     */
    private String mShareUrl = "http://reader.example/story/read?storyid=%s&from=groupmessage&isappinstalled=1";
    /**
     * Private, so instances come only from buildInstance.
     */
    private YXRNComDetail(ReactApplicationContext reactContext){
        super(reactContext);
        mContext = reactContext;
        mManager = LoginManager.getInstance();
    }

    public static YXRNComDetail buildInstance(ReactApplicationContext reactContext){
        // A null context leaves the previous instance in place and returns it, which is null if
        // none was ever built. A non-null context replaces it.
        if (reactContext != null){
            mInstance = null;
            mInstance = new YXRNComDetail(reactContext);
        }
        return mInstance;
    }

    public static YXRNComDetail getInstance(){
        return  mInstance;
    }

    @Override
    public String getName() {
        return "YXTheaterDetail";
    }

    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getConstants() {
        // These values are read when React Native collects the module's constants, so a later
        // login or token change is not seen here. getUserId reads them fresh.
        Map<String, Object> constants = new HashMap<>();

        constants.put(userid, mManager.getLoginUid(mContext));
        OkHttpClientManager helper = OkHttpClientManager.getInstance();
        constants.put("user_agent", helper.getHeader_agent());
        constants.put("device_id", helper.getHeader_device());
        constants.put("market", helper.getHeader_market());
        constants.put("token", mManager.getReqToken());

        return  constants;
    }

    @ReactMethod
    public void getUserId(Callback getId){
        // Invokes the callback with two arguments, the user id and then the token, both read at
        // call time.
        getId.invoke(mManager.getLoginUid(mContext),mManager.getReqToken());
    }

    @ReactMethod
    public void addEvent(String action, String data){
        // Both strings must be non-empty for any action. Even photo, claim and pop, which ignore
        // data, need JS to pass something.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(data)){
            return;
        }
        // Built up front for every action, but posted only by exitgroup, delete and joingroup.
        CreateStoryEvent createStoryEvent = new CreateStoryEvent();
        createStoryEvent.eventType = CreateStoryEvent.Event.TYPE_CREATE_STORY_SUCCESS;
        JSONObject jo = null;
        switch (action){
            case "photo":
                sendPhotoMsg();
                break;
            case "share"://分享短剧
                try {
                    // Invalid JSON or a missing content, title or img key throws JSONException.
                    // The exception is swallowed, so nothing is shared.
                    jo = new JSONObject(data);
                    // For example, a theater id of 12 turns the template's %s into 12.
                    String url = String.format(mShareUrl, mCurrentTheaterId);
                    shareStory(jo.getString("content"),
                            url,jo.getString("title"),jo.getString("img"));
                } catch (JSONException e) {

                }
                break;
            case "chat"://打开剧群聊
                if (!TextUtils.isEmpty(data)){
                    try {
                        jo = new JSONObject(data);
                        // data must hold the group, title and chatroom keys. Any missing key ends
                        // the action silently in the catch below.
                        YxConversation conversation = YxConversation.obtain(
                                Conversation.ConversationType.GROUP,
                                jo.getString("group"),
                                jo.getString("title"));

                        ActLauncher.openGroupNewActivity(mContext,conversation,
                                mCurrentTheaterId,jo.getString("chatroom"),true);
                    } catch (JSONException e) {

                    }
                }
                break;
            case "claim"://打开选择角色
                // The static fields on YXRNCommponent are set first, with type "2" and the current
                // theater id, and then the activity is started.
                YXRNCommponent.mCurrentType = "2";
                YXRNCommponent.mCurrentTheaterId = mCurrentTheaterId;
                Intent role = new Intent(mContext, RnMainActivity.class);
                // This flag is required because mContext is not an Activity, and starting an
                // activity from a non-Activity context without it throws.
                role.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(role);
                break;
            case "reader"://打开阅读
                Intent i = new Intent(mContext, ReadActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("STORY_ID", mCurrentTheaterId);
                // Here data is the plain title string, not JSON.
                i.putExtra("STORY_TITLE", data);
                mContext.startActivity(i);
                break;
            case "pop":
                Activity act = getCurrentActivity();
                // When no activity is in front, a RN_CLOSE_DETAIL broadcast with type "4" is sent
                // instead of finishing.
                if (act != null){
                    act.finish();
                }else{
                    Intent actionClose = new Intent("RN_CLOSE_DETAIL");
                    actionClose.putExtra("type","4");
                    mContext.sendBroadcast(actionClose);
                }
                break;
            case "exitgroup":
                // Leaves the group first, then posts the event, then closes the screen the same
                // way as pop.
                exitGroup(mCurrentTheaterId);
                EventBus.getDefault().post(createStoryEvent);
                act = getCurrentActivity();
                if (act != null){
                    act.finish();
                }else{
                    Intent actionClose = new Intent("RN_CLOSE_DETAIL");
                    actionClose.putExtra("type","4");
                    mContext.sendBroadcast(actionClose);
                }
                break;
            case "delete":
                // Same as exitgroup, but the screen stays open.
                exitGroup(mCurrentTheaterId);
                EventBus.getDefault().post(createStoryEvent);
                break;
            case "detail"://用户详情
                IMUIHelper.openUserInfo(mContext,data);
                break;
            case "joingroup":
                // The request is asynchronous, so the event is posted before the server replies.
                getDramaGroupInfo(mCurrentTheaterId);
                EventBus.getDefault().post(createStoryEvent);
                break;
            case "invite":
                Activity actInvite = getCurrentActivity();
                // Invite data is delivered at once only when the front activity is an
                // RnDetailActivity. Otherwise it is stored in mCacheData.
                if (actInvite != null && (actInvite instanceof RnDetailActivity)){
                    RnDetailActivity actTw = (RnDetailActivity) actInvite;
                    actTw.inviteMsg(data);
                    mCacheData = "";
                }else{
                    mCacheData = data;
                }
                break;
            case "umevent":
                // getCurrentActivity may be null here, and it is passed along as is.
                UMUtils.markClickEvent(getCurrentActivity(),data);
                break;
        }
    }

    /**
     * Holds the last invite data that could not be delivered. It is set to "" once an invite goes
     * straight to RnDetailActivity, and stays null until either happens.
     */
    public static String mCacheData;

    @ReactMethod
    public void photoEvents(String action, String data){
        // Only the action matters; data is ignored.
        if (!TextUtils.isEmpty(action) && action.equals("photo")){
            sendPhotoMsg();
        }
    }

    @ReactMethod
    public void getCharId(Callback getId){
        getId.invoke(mCharId);
    }

    @ReactMethod
    public void getDramaId(Callback getId){
        getId.invoke(mCurrentTheaterId);
    }

    @ReactMethod
    public void showTypeSelect(String item0,String item1){
        // Always passes exactly two options, which matches the two-way branch in showSelectDialog.
        showSelectDialog(new String[]{item0,item1});
    }

    @ReactMethod
    public void addProp(){
        showAddDialog();
    }

    public void sendMessage(String action,WritableNativeMap data){
        // Does nothing when no instance has been built or data is null. Otherwise it emits the
        // event name and map through the device event emitter that JS listens to.
        if(mInstance != null && data != null) {
            mInstance.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(action,data);
        }
    }

    private void sendPhotoMsg(){
        // Only sends the broadcast, with no extras; whatever receives it handles the photo flow.
        Intent photos = new Intent("RN_SELECT_PIC_START");
        mContext.sendBroadcast(photos);
    }
    private void shareStory(String content,String url,String title,String imgUrl){
        Activity act = getCurrentActivity();
        // With no activity in front, nothing is shared. Both listener callbacks are empty, so JS
        // never hears the outcome.
        if (act != null){
            ShareUtil svr = new ShareUtil(act);
            svr.addCustomPlatforms(content, url, title, imgUrl, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                }
            });
        }
    }

    public  void showSelectDialog(String[] types){

        // A null or empty array opens no dialog.
        if (null != types && types.length > 0){
            SelectDialog dialog = new SelectDialog(getCurrentActivity());
            dialog.setParams(types, new OnDialogSelect() {
                @Override
                public void onSelect(String item) {
                    // Any item other than types[0] reports types[1]. For {"A","B"}, picking "A"
                    // sends type "A", and anything else sends "B".
                    if (types[0].equals(item)){
                            WritableNativeMap data = new WritableNativeMap();
                            data.putString("type", types[0]);
                            sendMessage("selectEvents",data);
                    }else{
                        WritableNativeMap data = new WritableNativeMap();
                        data.putString("type", types[1]);
                        sendMessage("selectEvents",data);
                    }
                }
            });

            dialog.show();
        }
    }

    public  void showAddDialog(){
        // Whatever text the dialog passes to onSelect is sent to JS as type in an addEvents
        // message.
        EditDialog dialog = new EditDialog(getCurrentActivity());
        dialog.setParams(new OnDialogSelect() {
            @Override
            public void onSelect(String item) {
                WritableNativeMap data = new WritableNativeMap();
                data.putString("type", item);
                sendMessage("addEvents",data);
            }
        });

        dialog.show();
    }

    private void getDramaGroupInfo(final String storyId){
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(mContext));
        params.addParams("storyId", storyId);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.example:10001/GetStoryGroupInfo_v2",
                params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse failure, a null result, or a non-numeric storyId in
                            // Integer.valueOf all throw and end in the generic message below.
                            GetStoryGroupInfo_v2_Bean bean = new Gson().fromJson(response, GetStoryGroupInfo_v2_Bean.class);
                            if (bean.getResult().equals("1")) {
                                // A successful reply with no groups changes nothing.
                                if (bean.getGroupInfo() == null || bean.getGroupInfo().size() == 0){
                                    return;
                                }
                                StoryParentEntity storyParentEntity = new StoryParentEntity();
                                storyParentEntity.setStoryId(Integer.valueOf(storyId));
                                storyParentEntity.setTitle(bean.getTitle());
                                storyParentEntity.setStoryimg("");
                                for (GetStoryGroupInfo_v2_Bean.GroupInfoEntity groupInfoEntity : bean.getGroupInfo()) {
                                    Map<String, MemberEntity> map = new HashMap<>();
                                    String groupId = groupInfoEntity.getGroupId();
                                    // Only group types "1" and "2" reach addToGroup; other types
                                    // are skipped.
                                    switch (groupInfoEntity.getGroupType()) {
                                        case "2":{
                                            addToGroup(groupId);
                                            break;
                                        }
                                        case "1": {
                                            addToGroup(groupId);
                                            break;
                                        }
                                    }

                                    // Members are collected into a map keyed by id, so a repeated
                                    // id keeps the last entry. The map is rebuilt for each group.
                                    for (GetStoryGroupInfo_v2_Bean.GroupInfoEntity.MembersEntity membersEntity : groupInfoEntity.getMembers()) {
                                        MemberEntity entity = new MemberEntity();
                                        entity.setId(membersEntity.getId());
                                        entity.setRoleName(membersEntity.getRoleName());
                                        entity.setTitle(membersEntity.getTitle());
                                        entity.setPortrait(membersEntity.getPortrait());

                                        map.put(entity.getId(), entity);
                                    }
                                }
                            } else {
                                // On any result other than "1", the server's describe text is
                                // passed to T.show.
                                T.show(mContext, bean.getDescribe(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            T.show(mContext, "网络错误, 请重试！", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                        // On a network failure, the exception text is passed to T.show.
                        T.show(mContext, e.toString(), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void addToGroup(String groupId){
    }

    /**
     * 删除剧群
     * @param id
     */
    public void exitGroup(String id){

        // removeDramaCon returns the group id, which is then cancelled, muted and announced.
        String groupId = ConversationManager.getInstance().removeDramaCon(id);

        // The service is started even when groupId is empty.
        Intent serv = new Intent(getReactApplicationContext(), NotiService.class);
        serv.putExtra("FLAG_NOTI_CANCEL", groupId);
        getReactApplicationContext().startService(serv);

        // Muting needs an activity, so it is skipped when none is in front.
        if (getCurrentActivity() != null) {
            ConversationManager.getInstance().setMuteConversations(getCurrentActivity(),groupId,true);
        }
        // The delete event is posted only for a non-empty group id.
        if(!TextUtils.isEmpty(groupId)) {
            EventBus.getDefault().post(new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_DELETE, groupId));
        }
    }
}
