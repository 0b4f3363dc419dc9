/*
 * Callbacks through which chat views pass taps on text and head icons, long presses on text, image
 * loading and a mention event to their owner.
 */
package com.im.widget;

import android.view.View;
import android.widget.ImageView;

public abstract interface ItemsClickInterface {
    public abstract void onTextClick(View paramView);

    public abstract void onTextLongClick(View paramView);

    public abstract boolean displayImage(String paramString, ImageView paramImageView);

    public abstract void onIconClick(View paramView);

    public abstract void onMentionShow();
}
