// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): shows an image from a URL in a view,
// handing the work to Universal Image Loader (initialised with its default configuration if nobody has yet).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void display(final View container, String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadFailedImage)
                .showImageForEmptyUri(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        if (container instanceof ImageView) {
            loader.displayImage(uri, (ImageView) container, options);
            return;
        }
        // Views other than ImageView get no loading image while the load runs, because loadImage
        // targets no view; xUtils shows the loading image as their background first.
        loader.loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (loadFailedImage != 0) container.setBackgroundResource(loadFailedImage);
            }
        });
    }
}
