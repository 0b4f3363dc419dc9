/*
 * Gives access to the shared ImageLoader and builds display options. Both option sets come from
 * one builder, so plain and rounded images share placeholders and caching.
 */
package com.velrorix.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader access; the loader is configured once when the app starts.
 */
public class ImageLoaderUtil {

    public static ImageLoader getImageLoaderInstance() {
        return ImageLoader.getInstance();
    }

    /**
     * Cached in memory and on disk, with drawable shown while loading, on failure and for an
     * empty url.
     */
    public static DisplayImageOptions getOptions(Drawable drawable) {
        return builder(drawable).build();
    }

    /**
     * As getOptions, with corners rounded by radius pixels.
     */
    public static DisplayImageOptions getRoundOptions(Drawable drawable, int radius) {
        return builder(drawable).displayer(new RoundedBitmapDisplayer(radius)).build();
    }

    /**
     * RGB_565 takes 2 bytes a pixel instead of 4 for ARGB_8888 but drops transparency, so
     * transparent parts of an image are not kept.
     */
    private static DisplayImageOptions.Builder builder(Drawable drawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageOnFail(drawable)
                .showImageForEmptyUri(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
