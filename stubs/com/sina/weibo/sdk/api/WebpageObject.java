/*
 * Stand-in for the Weibo share SDK's WebpageObject: a shared link with its title, text and thumb.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String defaultText;
    public String actionUrl;
    private Bitmap thumbImage;

    /**
     * Stored as is; the SDK compresses the thumb into bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
