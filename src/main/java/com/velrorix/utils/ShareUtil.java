/*
 * Wraps one UMSocialService. Every share first sets the share text, then either opens the board on
 * the Activity or posts straight to one platform. The text is title, content and url on three
 * lines. Direct posts always pass NO_LISTENER, which ignores every callback; only the board can be
 * given the caller's own listener.
 */
package com.velrorix.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Sharing through Umeng share: the board with all platforms, or one platform directly.
 */
public class ShareUtil {
    /**
     * Ignores start and completion, so callers of the shorter methods get no word of the outcome.
     */
    private static final SocializeListeners.SnsPostListener NO_LISTENER = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        }
    };
    private final Context mContext;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * The story an invite being shared is about.
     */
    public String mCurentStoryId;

    /**
     * context must be an Activity for the share board.
     */
    public ShareUtil(Context context) {
        mContext = context;
    }

    public void addCustomPlatforms(String content, String url, String title, String imageUrl) {
        addCustomPlatforms(content, url, title, imageUrl, NO_LISTENER);
    }

    /**
     * Opens the share board for title, content and the link url.
     */
    public void addCustomPlatforms(String content, String url, String title, String imageUrl,
                                   SocializeListeners.SnsPostListener listener) {
        mController.setShareContent(text(title, content, url));
        // A Context that is not an Activity makes this cast throw ClassCastException.
        mController.openShare((Activity) mContext, listener);
    }

    /**
     * qq true: QQ, else QQ zone.
     */
    public void shareQQorZone(boolean qq, String title, String content, String imageUrl, String url) {
        // Only the platform differs between the two share methods; both go through post, which
        // hands mContext to postShare as a plain Context.
        post(qq ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE, title, content, url);
    }

    /**
     * circle true: WeChat moments, else a WeChat chat.
     */
    public void shareWeixin(boolean circle, String title, String content, String imageUrl, String url) {
        post(circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, title, content, url);
    }

    private void post(SHARE_MEDIA platform, String title, String content, String url) {
        mController.setShareContent(text(title, content, url));
        mController.postShare(mContext, platform, NO_LISTENER);
    }

    private static String text(String title, String content, String url) {
        // Null parts are joined as the text "null". Title "A", content "B" and url "u" give
        // "A\nB\nu".
        return title + "\n" + content + "\n" + url;
    }
}
