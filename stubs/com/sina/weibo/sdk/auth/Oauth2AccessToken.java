/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken: the OAuth 2 token an authorization returns
 * under "access_token".
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String mToken;

    private Oauth2AccessToken(String token) {
        mToken = token;
    }

    /**
     * Reads only access_token and throws on a null bundle; the SDK's version also reads uid and
     * expiry, and returns null for a null bundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle.getString("access_token"));
    }

    public String getToken() {
        return mToken;
    }
}
