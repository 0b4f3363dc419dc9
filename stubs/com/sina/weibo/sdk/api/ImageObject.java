/*
 * Stand-in for the Weibo share SDK's ImageObject: the picture of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    /**
     * Keeps the bitmap as given; the SDK's ImageObject compresses it into image bytes.
     */
    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
