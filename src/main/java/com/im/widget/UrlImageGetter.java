/*
 * Serves the image tags of Html.fromHtml by returning an empty UrlDrawable at once and starting an
 * asynchronous load of the source through the shared image loader. When the bitmap arrives, the
 * placeholder gets a BitmapDrawable and bounds sized to fit the TextView, and the text is set
 * again so the spans are measured anew.
 */
package com.im.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrorix.utils.ImageLoaderUtil;

/**
 * Images of Html.fromHtml text, loaded from their URLs. Each image starts empty and is filled in
 * when it arrives, scaled down to the text view's width; the text is then laid out again.
 */
public class UrlImageGetter implements Html.ImageGetter {
    private TextView mTextView;

    public UrlImageGetter(TextView textView) {
        this.mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable drawable = new UrlDrawable();
        ImageLoaderUtil.getImageLoaderInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null)
                    return;
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                int max = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                // Scales down keeping the ratio: a 1200x800 image with 600px of content width
                // becomes 600x400. If the view is not laid out yet, max is 0 or less and the full
                // size is kept.
                if (max > 0 && width > max) {
                    height = height * max / width;
                    width = max;
                }
                drawable.mDrawable = new BitmapDrawable(mTextView.getResources(), loadedImage);
                drawable.mDrawable.setBounds(0, 0, width, height);
                // The outer bounds give the span its size in the layout; the inner ones give the
                // size the bitmap is drawn at.
                drawable.setBounds(0, 0, width, height);
                // Setting the same text again makes the TextView lay out the spans with the new
                // bounds; until then the placeholder has empty bounds and takes no space.
                mTextView.setText(mTextView.getText());
            }
        });
        return drawable;
    }

    private static class UrlDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until the load completes and mDrawable is set.
            if (mDrawable != null)
                mDrawable.draw(canvas);
        }
    }
}
