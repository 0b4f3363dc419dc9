/*
 * Process-wide singleton that holds the state of one official story session and sends its HTTP
 * requests. enterAuthPlay asks the server for a group. getEnterPermission then fetches or reuses
 * the cached permission for that group, and either opens the chat or role-selection screen or
 * reports to a Handler. requestSceneData and changeRoleInfo fill and update the scene and role
 * data that the getters read. The cached permission, scene data and title belong to mCacheGroupid;
 * exit for that group or entry into another group drops them. Entry requests are bracketed on
 * EventBus by AuthEvent loading and end events.
 */
package com.velrorix.newdevelop.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultOfficialGroup;
import com.im.entity.EnResultOfficialPermission;
import com.squareup.okhttp.Request;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.MySceneInfoJsonBean;
import com.velrorix.newdevelop.JsonBean.SceneInfoJsonBean;
import com.velrorix.newdevelop.JsonBean.WorldRoleJsonBean;
import com.velrorix.newdevelop.activity.AuthPlayChatActivity;
import com.velrorix.newdevelop.activity.SceneSelectRoleActivity;
import com.velrorix.newdevelop.event.AuthChatModifyEvent;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.utils.DateUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class YXAuthPlayManager {

    /**
     * Created lazily by instance(); one manager serves the whole process.
     */
    private static YXAuthPlayManager instance;
    /**
     * Role chosen by the caller; exit does not clear it, so it survives across sessions.
     */
    private WorldRoleJsonBean.RolelistsBean.RoledetailBean roleData;
    /**
     * Set only when requestSceneData was given a listener and the response parsed; reset to null
     * at the start of each response.
     */
    private  SceneInfoJsonBean mSceneData;
    /**
     * Permission result for mCacheGroupid; getEnterPermission reuses it instead of asking again,
     * and the role getters read the role info inside it.
     */
    private  EnResultOfficialPermission mOfficialData;
    /**
     * Title used while mSceneData is absent; set by setAuthTitle and cleared by exit.
     */
    private String mCacheTitle;
    /**
     * Handler on the main looper, created at the first toast so that toasts can be posted from any
     * thread.
     */
    private Handler mDelivery;

    /**
     * Story id of an entry request in flight; enterAuthPlay ignores a repeat call with the same id
     * until a callback clears it.
     */
    private String mEnterId;
    /**
     * Group whose data is cached. Changing it in getEnterPermission drops mOfficialData, and exit
     * clears state only when given this id.
     */
    private String mCacheGroupid;

    private YXAuthPlayManager() {
    }
    /**
     * Posts the toast through mDelivery, which is built from the first caller's main looper, so
     * Toast.makeText runs on the main thread whichever thread calls this.
     */
    private void showToast(Context context, final String toast){
        if (mDelivery == null){
            mDelivery = new Handler(context.getMainLooper());
        }
        final Context ctx = context;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx,toast,Toast.LENGTH_SHORT).show();
            }
        });
     }
    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static YXAuthPlayManager instance() {
        if (instance == null) {
            synchronized (YXAuthPlayManager.class) {
                if (instance == null) {
                    instance = new YXAuthPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the session cache only when groupid matches the cached group, so exiting a different
     * group leaves the current session intact; with an empty cached id there is nothing to clear.
     */
    public void exit(String groupid){
        if (!TextUtils.isEmpty(mCacheGroupid)) {
            if (TextUtils.equals(groupid, mCacheGroupid)) {
                mOfficialData = null;
                mSceneData = null;
                mEnterId = null;
                mCacheTitle = null;
                mCacheGroupid = null;
            }
        }
    }
    public SceneInfoJsonBean getSceneData() {
        return mSceneData;
    }

    /**
     * Prefers the group name from loaded scene data and falls back to the cached title until that
     * data arrives.
     */
    public String getAuthTitle(){
        return mSceneData == null ? mCacheTitle : mSceneData.getGroupname();
    }

    public void setAuthTitle(String title) {this.mCacheTitle = title;}

    /**
     * Null until requestSceneData has stored parsed scene data.
     */
    public List<SceneInfoJsonBean.MemberslistBean> getMemberList(){
        return mSceneData != null ? mSceneData.getMemberslist() : null;
    }

    public EnResultOfficialPermission getCachePermission(){
        return  mOfficialData;
    }
    /**
     * Returns the string "0" while no permission is cached.
     */
    public  String getNpcStatus(){
        return mOfficialData != null ? mOfficialData.getNpcStatus() : "0";
    }
    public MySceneInfoJsonBean getAuthData(){
        return mOfficialData != null ? mOfficialData.getRoleInfo() : null;
    }

    /**
     * Empty string when either the permission or its role info is missing, so callers need no null
     * check.
     */
    public  String getAuthAvatar(){
            return (mOfficialData != null && mOfficialData.getRoleInfo() != null) ? mOfficialData.getRoleInfo().getPortrait(): "";
    }
    /**
     * Both calls to getAuthData read the same cached permission; with none cached this returns "".
     */
    public String getAuthRole(){
            return getAuthData() == null ? "":getAuthData().getRolecareer();
    }
    public String getAuthNick(){
        return getAuthData() == null ? "":getAuthData().getRolename();
    }

    /**
     * Ignores null, so a null argument never erases an earlier role choice.
     */
    public void setRoleData(WorldRoleJsonBean.RolelistsBean.RoledetailBean data) {
        if (data != null)roleData = data;
    }

    public WorldRoleJsonBean.RolelistsBean.RoledetailBean getRoleData() {
        return roleData;
    }

    /**
     * Posts the uid both as a header and as a form field to the story's exist endpoint.
     */
    public void enterOfficial(String storyid, String uid) {
        String url = String.format("http://app.example/api/v2/official/%s/exist", storyid);
        HashMap<String, String> maps = new HashMap<>();
        maps.put(OkHttpClientManager.HEADER_UID, uid);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid",uid);
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        }, maps);
    }

    /**
     * Asks the server to quit the group; only success is reported, as message 200 to listener,
     * which must therefore be non-null.
     */
    public void exitOfficial(String storyid, String groupid,final Handler listener) {
        String url = String.format("http://app.example/api/v3/official/quit?officialId=%s&groupId=%s", storyid,groupid);
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultOfficialGroup>() {
            @Override
            public Type getType() {
                return EnResultOfficialGroup.class;
            }

            @Override
            public void onSucess(EnResultOfficialGroup result) {
                listener.sendEmptyMessage(200);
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
     * Starts entry into a story. The call is ignored when a click comes too soon, the id is empty,
     * or the same id is already being requested. On success with a group, it hands off to
     * getEnterPermission with no listener, so screens open directly, and the server's title takes
     * priority over the passed one.
     */
    public void enterAuthPlay(final Context context, String officalStoryId, final String title) {

        if (DateUtil.clickable() && !TextUtil.isEmpty(officalStoryId) && !officalStoryId.equals(mEnterId)) {
            final String storyId = officalStoryId;
            // Set before the request so that a double tap with the same id fails the check above;
            // every callback clears it so a later attempt can proceed.
            mEnterId = storyId;
            // Loading starts here; every path below ends with TYPE_END, and the success path
            // reaches it through getEnterPermission.
            EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_LOADIND));
            ClientManager.getInstance().get(String.format("http://app.example/api/v3/official/chooseValidGroup?officialId=%s", storyId), new ClientManager.ClientResponse<EnResultOfficialGroup>() {
                @Override
                public Type getType() {
                    return EnResultOfficialGroup.class;
                }

                @Override
                public void onSucess(EnResultOfficialGroup result) {
                    mEnterId = null;
                    if (result != null){
                        if (result.isResultOk() && !TextUtils.isEmpty(result.getGroup())){
                            String groupTitle = result.getTitle();
                            // Falls back to the caller's title when the server sends none.
                            if (TextUtils.isEmpty(groupTitle)){
                                groupTitle = title;
                            }
                            // A null listener makes getEnterPermission open an activity itself, so
                            // context must be an Activity for the role-selection path.
                            getEnterPermission(context,storyId,result.getGroup(),groupTitle,null);
                        }else {
                            //获取组失败
                            showToast(context,result.getErrMsg());
                            EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                        }
                    }else {
                        // A null result ends loading without a toast.
                        EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                    }
                }

                @Override
                public void onError(int code, String result) {
                    mEnterId = null;
                    showToast(context,"网络异常，请稍后重试");
                    EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                }

                @Override
                public void onFailed(Request request, IOException e) {
                    //进入失败
                    mEnterId = null;
                    showToast(context,"网络异常，请稍后重试");
                    EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));

                }
            });

        }

    }

    /**
     * Decides where the user goes for a group. With a listener, the result arrives as a message:
     * what 0 with arg1 1 for a member or 0 for a non-member and the groupId as obj, or what 1 with
     * an error text as obj. Without a listener, it opens AuthPlayChatActivity for members and
     * SceneSelectRoleActivity otherwise, or shows a toast. A cached permission for the same group
     * is used without any request.
     */
    public void getEnterPermission(final Context context, final String storyId, final String groupId, final String storyTitle,final Handler listener) {
        EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_LOADIND));
        // Switching to another group drops the cached permission so the old group's rights are
        // never applied to the new one; scene data is not cleared here.
        if (!TextUtils.equals(groupId, mCacheGroupid)){
            mOfficialData = null;
            mCacheGroupid = groupId;
        }
        if (mOfficialData != null){
            if (mOfficialData.canEnter()){
                if (listener != null){
                    // arg1 is 0 for a non-member and 1 for a member; obj carries the group id.
                    listener.obtainMessage(0, !mOfficialData.beMember() ? 0:1,0,groupId).sendToTarget();
                }else {
                    if (mOfficialData.beMember()) {
                        AuthPlayChatActivity.openSelf(context, storyId, groupId,storyTitle);
                    } else {
                        // The cast requires an Activity context whenever no listener is given and
                        // the user is not a member.
                        SceneSelectRoleActivity.openSelf((Activity) context, storyId, groupId,storyTitle);
                    }
                }
            }else {
                if (listener != null){
                    listener.obtainMessage(1, "您没有权限进入").sendToTarget();
                } else {
                    showToast(context, "您没有权限进入");
                }
            }
            // The cached path finishes at once, so loading ends immediately.
            EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
        }else {
            ClientManager.getInstance().get(String.format("http://app.example/api/v3/official/getEnterOfficialStoryPermission?officialId=%s&groupId=%s", storyId, groupId), new ClientManager.ClientResponse<EnResultOfficialPermission>() {
                @Override
                public Type getType() {
                    return EnResultOfficialPermission.class;
                }

                @Override
                public void onSucess(EnResultOfficialPermission result) {
                    // Clears the entry guard on success; onError and onFailed here leave it as it
                    // is.
                    mEnterId = null;
                    // Only an OK result is cached. A null or non-OK result sends no message and
                    // shows no toast, only the end event below.
                    if (result != null && result.isResultOk()) {
                        mOfficialData = result;
                        if (result.canEnter()) {
                            if (result.beMember()){
                                if (listener != null){
                                        listener.obtainMessage(0, 1, 0, groupId).sendToTarget();
                                }else {
                                    AuthPlayChatActivity.openSelf(context, storyId, groupId, storyTitle);
                                }
                            }else {
                                if (listener != null){
                                    listener.obtainMessage(0, 0, 0, groupId).sendToTarget();
                                }else {
                                    SceneSelectRoleActivity.openSelf((Activity) context, storyId, groupId,storyTitle);
                                }
                            }
                        } else {
                            //没有权限
                            if (listener != null){
                                listener.obtainMessage(1, "您没有权限进入").sendToTarget();
                            } else {
                                showToast(context, "您没有权限进入");
                            }
                        }
                    }
                    // Sent on every success-callback path, whether or not the result was usable.
                    EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                }

                @Override
                public void onError(int code, String result) {
                    // A network error reports what 1 with a fixed message and leaves the cache
                    // empty, so the next call sends the request again.
                    if (listener != null){
                        listener.obtainMessage(1, "网络异常，请稍后重试").sendToTarget();
                    } else {
                        showToast(context, "网络异常，请稍后重试");
                    }
                    EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                }

                @Override
                public void onFailed(Request request, IOException e) {
                    //进入失败
                    if (listener != null){
                        listener.obtainMessage(1, "网络异常，请稍后重试").sendToTarget();
                    } else {
                        showToast(context, "网络异常，请稍后重试");
                    }
                    EventBus.getDefault().post(new AuthEvent(AuthEvent.Event.TYPE_END));
                }
            });
        }
    }


    /**
     * Sends a GET to the story's quit endpoint and leaves parsing and error handling entirely to
     * the caller's callback.
     */
    public void requestExitable(Context context, String storyId, OkHttpClientManager.ResultCallback callback) {
        String url = String.format("http://app.example/api/v2/official/%s/quit", storyId);
        OkHttpClientManager.getAsyn(url, callback);
    }

    /**
     * Posts the uid, the group and story ids and a fixed token, then stores the parsed scene.
     * listener receives 0 when the scene has a member list, and 1 for a missing list, unparseable
     * JSON or a transport error.
     */
    public void requestSceneData(Context context, String groupId, String storyId, final Handler listener) {
        String url = "http://api.example:10001/SceneInfo";
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(null));
        params.addParams("groupid", groupId);
        params.addParams("storyid", storyId);
        params.addParams("token", "110");

        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so that any failure below leaves no stale scene; with a null
                // listener nothing is parsed, so mSceneData ends up null.
                mSceneData = null;
                if (listener != null) {
                    try {
                        // Any parse exception is caught below and reported as 1.
                        SceneInfoJsonBean sceneInfoJsonBean = new Gson().fromJson(response, SceneInfoJsonBean.class);
                        if (sceneInfoJsonBean != null) {
                            mSceneData = sceneInfoJsonBean;
                            // A scene without a member list is still stored in mSceneData but
                            // reported as 1.
                            List<SceneInfoJsonBean.MemberslistBean> listMmembers = sceneInfoJsonBean.getMemberslist();
                            if (listMmembers != null) {
                                listener.sendEmptyMessage(0);
                            } else {
                                listener.sendEmptyMessage(1);
                            }
                        } else {
                            listener.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        listener.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Sends a full role record to the server. It uses nick and avatar where given and the cached
     * values otherwise, and copies every other field from the cached role info. listener receives
     * 2010 on success and 2011 on failure, with the server's error text as obj only when an error
     * result came back.
     */
    public void changeRoleInfo(String storyid,String groupId,String nick,String avatar,final Handler listener){
        MySceneInfoJsonBean myOfficialData = getAuthData();
        // Returns without any message to listener when no role info is cached or when nick and
        // avatar are both empty strings, e.g. "" + "" gives "", which TextUtils.isEmpty accepts.
        if (myOfficialData == null || TextUtils.isEmpty(nick+avatar))return;

        HashMap<String,String> params = new HashMap();
        params.put("uid",LoginManager.getInstance().getLoginUid(null));
        params.put("token", "110");
        // An empty avatar sends the cached portrait so the request keeps the current one; the same
        // applies to rolename below.
        if (TextUtils.isEmpty(avatar)){
            params.put("portrait",myOfficialData.getPortrait());
        }else {
            params.put("portrait",avatar);
        }

        if (TextUtils.isEmpty(nick)){
            params.put("rolename", myOfficialData.getRolename());
        }else {
            params.put("rolename", nick);
        }

        params.put("gender", myOfficialData.getGender());
        params.put("rolecareer", myOfficialData.getRolecareer());
        params.put("roledesc", myOfficialData.getRoledesc());
        params.put("roleplot", myOfficialData.getRoleplot());
        params.put("storyid", storyid);
        params.put("roleid", myOfficialData.getRoleid());
        params.put("groupid", groupId);
        params.put("join", "0");
        ClientManager.getInstance().put("http://app.example/api/v3/official/confirmRole", params, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                // Local role info is updated only after the server accepts, and only for the
                // fields the caller supplied.
                if (result != null && result.isResultOk()){
                    if (!TextUtils.isEmpty(avatar)){
                        getAuthData().setPortrait(avatar);
                    }
                    if (!TextUtils.isEmpty(nick)){
                        getAuthData().setRolename(nick);
                    }
                    // MODIFY_ROLENAME is posted for a name change, a portrait change or both.
                    EventBus.getDefault().post(new AuthChatModifyEvent(AuthChatModifyEvent.Type.MODIFY_ROLENAME));
                    if (listener != null){
                        listener.sendEmptyMessage(2010);
                    }
                }else {
                    if (listener != null){
                        // obj is the server's error text, or null when the result itself was null.
                        listener.obtainMessage(2011, result != null ? result.getErrMsg() : null).sendToTarget();
                    }
                }
            }

            @Override
            public void onError(int code, String result) {
                if (listener != null){
                    listener.sendEmptyMessage(2011);
                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                if (listener != null){
                    listener.sendEmptyMessage(2011);
                }
            }
        });
    }
}
