/*
 * Stand-in for Umeng share's share service. No share platform or network is reachable here: every
 * share starts and then completes cancelled (StatusCode.ST_CODE_ERROR_CANCEL, not 200) through the
 * listener given, with this service's entity.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    private final SocializeEntity mEntity = new SocializeEntity();

    UMSocialService() {
    }

    public SocializeEntity getEntity() {
        return mEntity;
    }

    public void setShareContent(String shareContent) {
        mEntity.setShareContent(shareContent);
    }

    /**
     * Shares to one platform.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        // Both callbacks run on the caller's thread before postShare returns; Umeng's service
        // reports completion only once the platform answers.
        listener.onStart();
        listener.onComplete(platform, StatusCode.ST_CODE_ERROR_CANCEL, mEntity);
    }

    /**
     * Opens the share board; the user closes it without picking a platform (platform null).
     */
    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(null, StatusCode.ST_CODE_ERROR_CANCEL, mEntity);
    }
}
