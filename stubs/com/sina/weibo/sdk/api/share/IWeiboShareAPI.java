/*
 * Stand-in for the Weibo share SDK's IWeiboShareAPI (made by WeiboShareSDK.createWeiboAPI).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                     String token, WeiboAuthListener authListener);

    /**
     * Hands the answer that an intent carries to handler; an intent with no answer is ignored.
     */
    void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
