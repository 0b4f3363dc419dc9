/*
 * Binds PreviewReadImgActivity's four view fields: inject looks up each id in source through the
 * Butterknife finder and casts the view to the field's type, and reset clears the same fields.
 * Each quoted string names the field in the message Butterknife gives when that required view
 * cannot be found.
 */
package com.velrorix.ui.activity.other;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class PreviewReadImgActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.other.PreviewReadImgActivity target, Object source) {
        View view;
        // inject must run after the layout is set, since every view here is required.
        view = finder.findRequiredView(source, R.id.viewpager_preview_read, "field 'viewPager'");
        target.viewPager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.viewGroup_preview_read, "field 'linearLayout'");
        target.linearLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.back_btn_preview_read, "field 'back'");
        target.back = (ImageView) view;
        view = finder.findRequiredView(source, R.id.save_preview_read, "field 'tv_save'");
        target.tv_save = (TextView) view;
    }

    /**
     * Nulls each bound field, so the target no longer references these views.
     */
    public static void reset(com.velrorix.ui.activity.other.PreviewReadImgActivity target) {
        target.viewPager = null;
        target.linearLayout = null;
        target.back = null;
        target.tv_save = null;
    }
}
