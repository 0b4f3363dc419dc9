/*
 * Stand-in for Umeng share's SocializeListeners: the listener a share reports to.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /**
         * eCode is StatusCode.ST_CODE_SUCCESSED (200) for a share that went out.
         */
        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
