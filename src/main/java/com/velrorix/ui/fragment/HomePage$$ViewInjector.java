/*
 * Binds the home page fragment's view fields to the views in its inflated layout, and clears them
 * again later. inject looks up each id in the source through the ButterKnife finder, casts the
 * view to the field's widget type and stores it on the target. reset sets the same fields back to
 * null. HomePage calls both through ButterKnife.inject in onCreateView and ButterKnife.reset in
 * onDestroyView, so the fields are non-null only between those two calls.
 */
package com.velrorix.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;

public class HomePage$$ViewInjector {
  /**
   * Runs the lookups in a fixed order. The description string passed to findRequiredView lets a
   * missing id be reported by field name, and the first missing view stops injection, so later
   * fields stay unset. Each cast assumes the layout declares that id with a compatible widget
   * class; otherwise a ClassCastException is thrown at that line.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.HomePage target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_home_setting, "field 'ivHomeSetting'");
    target.ivHomeSetting = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_word_num, "field 'tvWordNum'");
    target.tvWordNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_home_head_img, "field 'ivHomeHeadImg'");
    // CircularImage is a project widget, so the view with this id must be that class or a subclass
    // of it.
    target.ivHomeHeadImg = (com.velrorix.ui.widget.CircularImage) view;
    view = finder.findRequiredView(source, R.id.iv_home_edit, "field 'ivHomeEdit'");
    target.ivHomeEdit = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_home_name, "field 'tvHomeName'");
    target.tvHomeName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_sex_icon, "field 'ivSexIcon'");
    target.ivSexIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_id, "field 'tvId'");
    target.tvId = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_introduce, "field 'tvIntroduce'");
    target.tvIntroduce = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_story_num, "field 'tvStoryNum'");
    target.tvStoryNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_story, "field 'llHomeStory'");
    target.llHomeStory = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_book_num, "field 'tvBookNum'");
    target.tvBookNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_book, "field 'llHomeBook'");
    target.llHomeBook = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_topic_num, "field 'tvTopicNum'");
    target.tvTopicNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_topic, "field 'llHomeTopic'");
    target.llHomeTopic = (android.widget.LinearLayout) view;
    // The layout id and the field name differ here: the id like_num feeds the field tvLikeNum.
    view = finder.findRequiredView(source, R.id.like_num, "field 'tvLikeNum'");
    target.tvLikeNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_home_like, "field 'llHomeLike'");
    target.llHomeLike = (android.widget.LinearLayout) view;
    // MyListView is cast the same way; HomePage later sets its adapter and item listener on it.
    view = finder.findRequiredView(source, R.id.homelist, "field 'homelist'");
    target.homelist = (com.velrorix.ui.widget.MyListView) view;
    // The field editStoryBtn comes from the id ll_edit_story_btn, and homeTopbg below comes from
    // ll_home_top_bg. When editing the layout, search by id rather than by field name.
    view = finder.findRequiredView(source, R.id.ll_edit_story_btn, "field 'editStoryBtn'");
    target.editStoryBtn = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_blue, "field 'llBlue'");
    target.llBlue = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_home_top_bg, "field 'homeTopbg'");
    target.homeTopbg = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_story_des, "field 'tvStoryDes'");
    target.tvStoryDes = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_edit_des, "field 'tvEditDes'");
    target.tvEditDes = (android.widget.TextView) view;
    // ivTesterUser is bound from iv_test_user, so here too the field name and the id differ.
    view = finder.findRequiredView(source, R.id.iv_test_user, "field 'ivTesterUser'");
    target.ivTesterUser = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_signed_user, "field 'ivSignedUser'");
    target.ivSignedUser = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tvDes'");
    target.tvDes = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title_1, "field 'tvTitle1'");
    target.tvTitle1 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title_2, "field 'tvTitle2'");
    target.tvTitle2 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title_3, "field 'tvTitle3'");
    target.tvTitle3 = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title_4, "field 'tvTitle4'");
    target.tvTitle4 = (android.widget.TextView) view;
  }

  /**
   * Drops every reference that inject set, so the fragment holds no views after its view hierarchy
   * is destroyed. Any field read after this call is null until the next inject.
   */
  public static void reset(com.velrorix.ui.fragment.HomePage target) {
    target.ivHomeSetting = null;
    target.tvWordNum = null;
    target.ivHomeHeadImg = null;
    target.ivHomeEdit = null;
    target.tvHomeName = null;
    target.ivSexIcon = null;
    target.tvId = null;
    target.tvIntroduce = null;
    target.tvStoryNum = null;
    target.llHomeStory = null;
    target.tvBookNum = null;
    target.llHomeBook = null;
    target.tvTopicNum = null;
    target.llHomeTopic = null;
    target.tvLikeNum = null;
    target.llHomeLike = null;
    target.homelist = null;
    target.editStoryBtn = null;
    target.llBlue = null;
    target.homeTopbg = null;
    target.tvStoryDes = null;
    target.tvEditDes = null;
    target.ivTesterUser = null;
    target.ivSignedUser = null;
    target.tvDes = null;
    target.tvTitle1 = null;
    target.tvTitle2 = null;
    target.tvTitle3 = null;
    target.tvTitle4 = null;
  }
}
