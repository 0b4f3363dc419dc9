/*
 * Binds and clears the view fields of LayoutAuthChat. inject looks up each required child by id
 * under source and casts it to the field's type. ButterKnife.Finder reports a missing id using the
 * quoted field description, so a layout that lacks any of these ids fails during injection rather
 * than later. reset sets the same fields back to null. The fields are package-private in
 * LayoutAuthChat, so these static methods can assign them directly.
 */
package com.im.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.ChatHeadImage;
import com.velrorix.ui.widget.RoundImage;

public class LayoutAuthChat$$ViewInjector {
    public LayoutAuthChat$$ViewInjector() {
    }

    /**
     * source is the hierarchy that is searched; LayoutAuthChat passes itself, after it has
     * inflated its layout into itself.
     */
    public static void inject(ButterKnife.Finder finder, LayoutAuthChat target, Object source) {
        View view = finder.findRequiredView(source, R.id.tv_chatitem_time, "field \'mChatTime\'");
        target.mChatTime = (TextView)view;
        view = finder.findRequiredView(source, R.id.tv_chatitem_clue, "field \'mChatClue\'");
        target.mChatClue = (TextView)view;
        view = finder.findRequiredView(source, R.id.ll_auth_content, "field \'mAuthPlot\'");
        target.mAuthPlot = (LinearLayout)view;
        // The plot header comes from ch_auth_img and is cast to RoundImage, so the view under that
        // id must be a RoundImage or the cast throws ClassCastException.
        view = finder.findRequiredView(source, R.id.ch_auth_img, "field \'mAuthHeader\'");
        target.mAuthHeader = (RoundImage)view;
        view = finder.findRequiredView(source, R.id.tv_auth_name, "field \'mAuthName\'");
        target.mAuthName = (TextView)view;
        view = finder.findRequiredView(source, R.id.tv_auth_title, "field \'mAuthTitle\'");
        target.mAuthTitle = (TextView)view;
        view = finder.findRequiredView(source, R.id.tv_auth_content, "field \'mAuthContent\'");
        target.mAuthContent = (TextView)view;
        view = finder.findRequiredView(source, R.id.rl_chat_content, "field \'mChatView\'");
        target.mChatView = (RelativeLayout)view;
        view = finder.findRequiredView(source, R.id.ll_chatitem_content, "field \'mChatContent\'");
        target.mChatContent = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.ll_chatitem_name, "field \'mChatTitle\'");
        target.mChatTitle = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.tv_chatitem_name, "field \'mChatName\'");
        target.mChatName = (TextView)view;
        view = finder.findRequiredView(source, R.id.tv_chatitem_career, "field \'mChatCareer\'");
        target.mChatCareer = (TextView)view;
        view = finder.findRequiredView(source, R.id.ll_chatitem_text, "field \'mChatBg\'");
        target.mChatBg = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.tv_chatitem_text, "field \'mChatText\'");
        target.mChatText = (TextView)view;
        view = finder.findRequiredView(source, R.id.iv_chatitem_image, "field \'mChatImage\'");
        target.mChatImage = (ImageView)view;
        // Both head images must be ChatHeadImage, because LayoutAuthChat calls loadImage and
        // setTag on them.
        view = finder.findRequiredView(source, R.id.ch_chatitem_left, "field \'mLeftIcon\'");
        target.mLeftIcon = (ChatHeadImage)view;
        view = finder.findRequiredView(source, R.id.ch_chatitem_right, "field \'mRightIcon\'");
        target.mRightIcon = (ChatHeadImage)view;
    }

    /**
     * Clears, one for one, all seventeen fields that inject assigns, so any new binding needs a
     * matching line here.
     */
    public static void reset(LayoutAuthChat target) {
        target.mChatTime = null;
        target.mChatClue = null;
        target.mAuthPlot = null;
        target.mAuthHeader = null;
        target.mAuthName = null;
        target.mAuthTitle = null;
        target.mAuthContent = null;
        target.mChatView = null;
        target.mChatContent = null;
        target.mChatTitle = null;
        target.mChatName = null;
        target.mChatCareer = null;
        target.mChatBg = null;
        target.mChatText = null;
        target.mChatImage = null;
        target.mLeftIcon = null;
        target.mRightIcon = null;
    }
}
