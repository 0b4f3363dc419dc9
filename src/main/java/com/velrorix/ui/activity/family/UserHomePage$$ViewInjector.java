/*
 * Binds each view field of UserHomePage to the view with the matching resource id, using
 * ButterKnife's finder, and later clears those fields. inject looks up every id as a required view
 * and casts it to the field's declared widget type. reset sets the same fields back to null.
 * inject can only succeed once the layout holding these ids is in place, and reset pairs with it
 * when the views are no longer needed.
 */
package com.velrorix.ui.activity.family;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.ui.widget.MyListView;

/**
 * Both members are static helpers that take the target activity as a parameter, so the class holds
 * no state of its own.
 */
public class UserHomePage$$ViewInjector {
  /**
   * Each findRequiredView call passes the source, the resource id and a text naming the target
   * field. ButterKnife uses that text in the exception it throws when the id is not found. The
   * cast that follows fails with ClassCastException if the layout puts a different widget class
   * under that id.
   */
  public static void inject(ButterKnife.Finder finder, final UserHomePage target, Object source) {
    // One scratch variable is reused for every lookup; each found view is stored in its field
    // straight away.
    View view;
    view = finder.findRequiredView(source, R.id.ll_home_top_bg, "field 'llHomeTopBg'");
    target.llHomeTopBg = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.story_num, "field 'storyNum'");
    target.storyNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mstory, "field 'tvMstory'");
    target.tvMstory = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_story, "field 'llHomeStory'");
    target.llHomeStory = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.book_num, "field 'bookNum'");
    target.bookNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mbook, "field 'tvMbook'");
    target.tvMbook = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_book, "field 'llHomeBook'");
    target.llHomeBook = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.topic_num, "field 'topicNum'");
    target.topicNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mtopic, "field 'tvMtopic'");
    target.tvMtopic = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_topic, "field 'llHomeTopic'");
    target.llHomeTopic = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.like_num, "field 'likeNum'");
    target.likeNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mlike, "field 'tvMlike'");
    target.tvMlike = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_like, "field 'llHomeLike'");
    target.llHomeLike = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.homelist, "field 'homelist'");
    target.homelist = (MyListView) view;
    view = finder.findRequiredView(source, R.id.tv_story_des, "field 'tvStoryDes'");
    target.tvStoryDes = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_blue, "field 'llBlue'");
    target.llBlue = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_home_back, "field 'ivHomeBack'");
    target.ivHomeBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_word_num, "field 'tvWordNum'");
    target.tvWordNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_home_add_friend, "field 'tvHomeAddFriend'");
    target.tvHomeAddFriend = (TextView) view;
    // The id tv_home_edit is bound to the field ivHomeEdit, typed as a TextView. The description
    // text names the field, not the id.
    view = finder.findRequiredView(source, R.id.tv_home_edit, "field 'ivHomeEdit'");
    target.ivHomeEdit = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_home_head_img, "field 'ivHomeHeadImg'");
    target.ivHomeHeadImg = (CircularImage) view;
    view = finder.findRequiredView(source, R.id.tv_home_name, "field 'tvHomeName'");
    target.tvHomeName = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_sex_icon, "field 'ivSexIcon'");
    target.ivSexIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_id, "field 'tvId'");
    target.tvId = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_introduce, "field 'tvIntroduce'");
    target.tvIntroduce = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_home_chat, "field 'tvHomeChat'");
    target.tvHomeChat = (TextView) view;
    // The id tv_home_delete_friend maps to the shorter field name tvHomeDeleteFri, and the error
    // text uses the field name.
    view = finder.findRequiredView(source, R.id.tv_home_delete_friend, "field 'tvHomeDeleteFri'");
    target.tvHomeDeleteFri = (TextView) view;
  }

  /**
   * Nulls every field that inject assigns, the same 27 fields in the same order. UserHomePage
   * checks tvId for null after a network reply to tell whether this has already run.
   */
  public static void reset(UserHomePage target) {
    target.llHomeTopBg = null;
    target.storyNum = null;
    target.tvMstory = null;
    target.llHomeStory = null;
    target.bookNum = null;
    target.tvMbook = null;
    target.llHomeBook = null;
    target.topicNum = null;
    target.tvMtopic = null;
    target.llHomeTopic = null;
    target.likeNum = null;
    target.tvMlike = null;
    target.llHomeLike = null;
    target.homelist = null;
    target.tvStoryDes = null;
    target.llBlue = null;
    target.ivHomeBack = null;
    target.tvWordNum = null;
    target.tvHomeAddFriend = null;
    target.ivHomeEdit = null;
    target.ivHomeHeadImg = null;
    target.tvHomeName = null;
    target.ivSexIcon = null;
    target.tvId = null;
    target.tvIntroduce = null;
    target.tvHomeChat = null;
    target.tvHomeDeleteFri = null;
  }
}
