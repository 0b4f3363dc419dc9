/*
 * Binds the views of StoryDetailsActivity's layout to the activity's fields, and later clears them
 * again. inject looks up each id in source through the ButterKnife finder and casts the view to
 * the field's declared type. reset sets those same fields back to null. The ids and fields must
 * match the @InjectView annotations on the activity, and every view is required. So inject has to
 * run once the layout holding them is in place, as the activity does right after setContentView.
 */
package com.velrorix.ui.activity.topic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.CircularImage;

public class StoryDetailsActivity$$ViewInjector {
    /**
     * Every lookup uses findRequiredView, so a layout lacking any of these ids makes injection
     * fail, naming the quoted field in the error, instead of leaving a null field. A view of a
     * different class fails at its cast. The fields of target are written directly, so target must
     * not be null.
     */
    public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.topic.StoryDetailsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
        target.leftBtn = (ImageView) view;
        // imgIcon is the one field bound to a custom widget class, so the view with id img_icon
        // must be a CircularImage or this cast throws ClassCastException.
        view = finder.findRequiredView(source, R.id.img_icon, "field 'imgIcon'");
        target.imgIcon = (CircularImage) view;
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
        target.tvTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.img_collection, "field 'imgCollection'");
        target.imgCollection = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_cellection, "field 'tvCellection'");
        target.tvCellection = (TextView) view;
        view = finder.findRequiredView(source, R.id.img_more, "field 'imgMore'");
        target.imgMore = (ImageView) view;
        view = finder.findRequiredView(source, R.id.topbar, "field 'topbar'");
        target.topbar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.img_bg, "field 'imgBg'");
        target.imgBg = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_update_time, "field 'tvUpdateTime'");
        target.tvUpdateTime = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_words_num, "field 'tvWordsNum'");
        target.tvWordsNum = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_select_1, "field 'tvSelect1'");
        target.tvSelect1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_select_2, "field 'tvSelect2'");
        target.tvSelect2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_select_3, "field 'tvSelect3'");
        target.tvSelect3 = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_select_4, "field 'tvSelect4'");
        target.tvSelect4 = (TextView) view;
        view = finder.findRequiredView(source, R.id.img_chat, "field 'imgChat'");
        target.imgChat = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_class, "field 'tvClass'");
        target.tvClass = (TextView) view;
        view = finder.findRequiredView(source, R.id.rl_bottom, "field 'rlBottom'");
        target.rlBottom = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;
        // The activity adds its tab fragments into this container by id, so it must stay a
        // FrameLayout in the layout.
        view = finder.findRequiredView(source, R.id.frame_content, "field 'frameContent'");
        target.frameContent = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.img_shenqin, "field 'imgShenqin'");
        target.imgShenqin = (ImageView) view;
        view = finder.findRequiredView(source, R.id.img_read, "field 'imgRead'");
        target.imgRead = (ImageView) view;
        view = finder.findRequiredView(source, R.id.img_banquan, "field 'imgBanquan'");
        target.imgBanquan = (ImageView) view;
    }

    /**
     * Clears the same 23 fields that inject wrote, in the same order, so the activity stops
     * holding its views. After this, any use of those fields throws NullPointerException.
     */
    public static void reset(com.velrorix.ui.activity.topic.StoryDetailsActivity target) {
        target.leftBtn = null;
        target.imgIcon = null;
        target.tvName = null;
        target.tvTime = null;
        target.imgCollection = null;
        target.tvCellection = null;
        target.imgMore = null;
        target.topbar = null;
        target.imgBg = null;
        target.tvUpdateTime = null;
        target.tvWordsNum = null;
        target.tvSelect1 = null;
        target.tvSelect2 = null;
        target.tvSelect3 = null;
        target.tvSelect4 = null;
        target.imgChat = null;
        target.tvClass = null;
        target.rlBottom = null;
        target.tvTitle = null;
        target.frameContent = null;
        target.imgShenqin = null;
        target.imgRead = null;
        target.imgBanquan = null;
    }
}
