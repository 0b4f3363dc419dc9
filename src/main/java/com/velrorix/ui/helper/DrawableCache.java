/*
 * Process-wide singleton that loads a default drawable for each type on first request and returns
 * that same object afterwards.
 */
package com.velrorix.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.velrorix.R;

/**
 * Default images shown while a picture loads or when it fails, loaded once per type:
 * 1 user avatar, 2 group or family, 3 story cover.
 */
public class DrawableCache {
    private static DrawableCache instance;
    private final Context context;
    private final SparseArray<Drawable> drawables = new SparseArray<Drawable>();

    private DrawableCache(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized DrawableCache getInstance(Context context) {
        if (instance == null) {
            instance = new DrawableCache(context);
        }
        return instance;
    }

    /**
     * Any type other than 2 or 3 falls back to the avatar but is cached under its own key, so e.g.
     * types 1 and 7 load two separate avatar drawables.
     */
    public synchronized Drawable getDrawable(int type) {
        Drawable drawable = drawables.get(type);
        if (drawable == null) {
            int resId;
            switch (type) {
                case 2:
                    resId = R.drawable.discussion_group_default;
                    break;
                case 3:
                    resId = R.drawable.default_story_bg;
                    break;
                default:
                    resId = R.drawable.default_user_avatar_btn;
                    break;
            }
            // Callers share one Drawable object per type, so a change to its state or bounds in
            // one view affects the others.
            drawable = context.getResources().getDrawable(resId);
            drawables.put(type, drawable);
        }
        return drawable;
    }
}
