/*
 * Stand-in for the Weibo SDK's AuthInfo: the app key, redirect url and scope of an authorization.
 * No authorization runs in the stand-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Every argument is dropped here; the SDK's AuthInfo keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
