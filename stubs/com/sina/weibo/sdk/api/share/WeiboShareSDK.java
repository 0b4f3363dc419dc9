/*
 * Stand-in for the Weibo share SDK. There is no Weibo client and no network here: every share
 * comes back cancelled (errCode 1), the way the client answers a share the user backs out of, as a
 * new intent to the sending activity once the current call has returned; the activity hands that
 * intent to handleWeiboResponse. No authorization runs, so the auth listener is not called.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    private static final int ERR_CANCEL = 1;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public void sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                    String token, WeiboAuthListener authListener) {
                final Intent response = new Intent();
                response.putExtra(EXTRA_ERR_CODE, ERR_CANCEL);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            // onNewIntent runs straight on the running activity, without the pause
                            // and resume that Android puts around a real new intent.
                            new Instrumentation().callActivityOnNewIntent(activity, response);
                        }
                    }
                });
            }

            @Override
            public void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
                    BaseResponse resp = new BaseResponse();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_CANCEL);
                    handler.onResponse(resp);
                }
            }
        };
    }
}
