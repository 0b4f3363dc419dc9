/*
 * Exposes a React Native native module that gives JS the login uid, the request token and HTTP
 * header values, and turns route strings sent from JS into Android navigation. addEvent is the
 * entry point: it writes the current theater id, type and role status into static fields, starts
 * screens, posts a story-created event on the EventBus and sends a close broadcast. getDramaId and
 * getType later read those static fields back, so they return whatever the last addEvent call left
 * there, or the defaults "" and "1". Because the fields are static, every instance of the module
 * shares them.
 */
package com.velrorix.rn.components;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.im.basemng.LoginManager;
import com.velrorix.imservice.event.CreateStoryEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class YXRNCommponent extends ReactContextBaseJavaModule {

    private Context mContext;
    private LoginManager mManager;

    public YXRNCommponent(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mManager = LoginManager.getInstance();
    }

    /**
     * Starts at -1 before any addEvent call, becomes 1 after a "pop_" route and 0 after any other
     * route sent with out "YES".
     */
    public static int mNoRoleStatus = -1;
    public static String mCurrentTheaterId = "";
    public static String mCurrentType = "1";

    @Override
    public String getName() {
        // JS code reaches this module under this exact name.
        return "YXRNCommponent";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The uid is stored under the key "userid", and the three header values come from the
        // shared OkHttpClientManager instance.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(userid, mManager.getLoginUid(mContext));
        OkHttpClientManager helper = OkHttpClientManager.getInstance();
        map.put("user_agent", helper.getHeader_agent());
        map.put("device_id", helper.getHeader_device());
        map.put("market", helper.getHeader_market());
        return map;
    }

    @ReactMethod
    public void addEvent(String route, String out) {
        // The close broadcast is built first so each branch below only adds a "type" extra; it is
        // sent at the end of every call whose route is not "hide", even when no branch matched.
        Intent intent = new Intent("RN_CLOSE_ACT");
        if (route.equals("hide")) {
            mContext.sendBroadcast(new Intent("RN_HIDE_ACT"));
        } else {
            // Only out "YES" opens a screen, and the route prefix decides which one.
            if(!TextUtils.isEmpty(route) && !TextUtils.isEmpty(out) && out.equals("YES")){
                Intent newIntent = new Intent();
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (route.startsWith("pop_")) {
                    mCurrentType = "4";
                    YXRNComDetail.mCurrentTheaterId = route.substring(4);
                    mCurrentTheaterId = route.substring(4);
                    newIntent.setClass(mContext, RnDetailActivity.class);
                    newIntent.putExtra("RN_NEW_STORY",true);
                    mNoRoleStatus = 1;
                    mContext.startActivity(newIntent);
                    CreateStoryEvent event = new CreateStoryEvent();
                    event.eventType = CreateStoryEvent.Event.TYPE_CREATE_STORY_SUCCESS;
                    EventBus.getDefault().post(event);
                    intent.putExtra("type", "1");
                } else if (route.startsWith("pop/")) {
                    ZiXiDetailsActivity.openSelf(mContext,route.substring(4),LoginManager.getInstance().getLoginUid(mContext));
                    CreateStoryEvent event = new CreateStoryEvent();
                    event.eventType = CreateStoryEvent.Event.TYPE_CREATE_STORY_SUCCESS;
                    EventBus.getDefault().post(event);
                    intent.putExtra("type", "3");
                }else{
                    // A route sent with "YES" but without either prefix opens nothing and sends
                    // the broadcast with no "type".
                    mNoRoleStatus = 0;
                }
            }else if(!TextUtils.isEmpty(out) && out.equals("selectRole")){
                // The route is stored as the character id only when a YXRNComDetail instance
                // exists; the broadcast with type "2" is sent either way.
                if (YXRNComDetail.getInstance() != null) {
                    YXRNComDetail.getInstance().mCharId = route;
                }
                intent.putExtra("type", "2");
            }
            mContext.sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void getDramaId(Callback getId){
        // Returns "" until a "pop_" route has been handled.
        getId.invoke(mCurrentTheaterId);
    }

    @ReactMethod
    public void getUserId(Callback getId){
        // The callback gets two arguments: the uid first, then the request token.
        getId.invoke(mManager.getLoginUid(mContext),mManager.getReqToken());
    }

    @ReactMethod
    public void getType(Callback getId){
        getId.invoke(mCurrentType);
    }

    private final String userid = "userid";
    private final String theaterid = "theaterid";

}
