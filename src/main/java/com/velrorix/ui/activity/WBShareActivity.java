/*
 * Shares the caller's intent extras to Weibo as one combined text, web page and image message.
 * onCreate either closes at once, when a cancel came back under three seconds earlier, or creates
 * the share API, loads an optional thumbnail asynchronously and then calls sendMultiMessage with
 * the bitmap or null. Weibo's answer arrives through handleWeiboResponse, from onNewIntent or from
 * onCreate after recreation, and lands in onResponse, which records cancels in lastCancel and
 * finishes the activity.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.utils.ImageLoaderUtil;

public class WBShareActivity extends Activity implements IWeiboHandler.Response{
    /**
     * Time in milliseconds of the last cancelled share, or 0 when none is pending; it is static so
     * the next instance's onCreate can still read it after this one has finished.
     */
    private static long lastCancel = 0;
    private IWeiboShareAPI mWeiboShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A relaunch within 3000 ms of a cancel closes without sharing and clears the mark, so
        // only the first relaunch is dropped; for example, a cancel at t and a launch at t+1200
        // ends here.
        if (lastCancel > 0
                && System.currentTimeMillis() - lastCancel < 3000) {
            lastCancel = 0;
            finish();
        } else {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
                    "YOUR_SINA_APP_KEY");
            String imageurl = getIntent().getStringExtra("imageurl");
            if (!TextUtils.isEmpty(imageurl)) {
                ImageLoader instance = ImageLoaderUtil.getImageLoaderInstance();
                // Sending waits for the loader: a failed load sends with null so the launcher-icon
                // fallback applies, while a cancelled load sends nothing.
                instance.loadImage(imageurl + "!/scale/30",
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                sendMultiMessage(null);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap bitmap) {
                                sendMultiMessage(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {

                            }
                        });
            } else {
                sendMultiMessage(null);
            }

            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);// 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。
            }
        }
    }
    /**
     * Builds one message from the intent extras: "share" fills both the page description and the
     * text object, "title", "des" and "shareurl" fill the rest, and the same bitmap serves as page
     * thumbnail and attached image, with the launcher icon taking its place when it is null.
     */
    private void sendMultiMessage(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        Intent i = getIntent();
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every web page object its own identity.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = i.getStringExtra("title");
        mediaObject.description = i.getStringExtra("share");

        mediaObject.defaultText = i.getStringExtra("des");
        mediaObject.actionUrl = i.getStringExtra("shareurl");
        mediaObject.setThumbImage(bitmap);
        TextObject textObject = new TextObject();
        textObject.text = i.getStringExtra("share");

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        // 设置多媒体数据 mediaObject
        weiboMessage.mediaObject = mediaObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://www.sharesdk.cn", "all");
        // Passes the token saved from an earlier authorization; onComplete below overwrites it
        // with the new token whenever Weibo authorizes again.
        String sinaToken = SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.SINATOKEN);
        mWeiboShareAPI.sendRequest(this, request, authInfo, sinaToken, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.SINATOKEN, newToken.getToken());
            }

            @Override
            public void onCancel() {
                if (mWeiboShareAPI == null) {
                }
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从第三方到微博，回调onResponse
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    @Override
    public void onResponse(BaseResponse baseResp) {
        // All three handled codes close the activity, but only a cancel stamps lastCancel, so that
        // onCreate drops a relaunch arriving within three seconds; any other code leaves the
        // activity open.
        switch (baseResp.errCode) {
            case 0: // 成功
                finish();
                break;
            case 1: // 取消
                lastCancel = System.currentTimeMillis();
                finish();
                break;
            case 2: // 失败
                finish();
                break;
        }
    } 
}
