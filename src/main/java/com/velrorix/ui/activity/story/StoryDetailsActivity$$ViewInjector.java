/*
 * Binds the detail screen's views into the fields of a StoryDetailsActivity and later releases
 * them. inject looks up each layout id in the given source through the ButterKnife finder, casts
 * the view to its field's type and stores it. reset nulls the same fields again. It must run after
 * the activity's layout is set, which the activity does in onCreate right after setContentView.
 */
package com.velrorix.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.CustomHeadImage;

public class StoryDetailsActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout without one of these ids fails here with the quoted
   * field name in the error. Each cast must match the view's real class; changing a view type in
   * the layout without changing the field fails at this point too. Views are assigned straight
   * into package-visible fields, so the two classes must stay in the same package.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.story.StoryDetailsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
    target.leftBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_icon, "field 'imgIcon'");
    target.imgIcon = (CustomHeadImage) view;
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
    view = finder.findRequiredView(source, R.id.img_bg, "field 'imgBg'");
    target.imgBg = (ImageView) view;
    // The id and the field name differ here (rl_pic_bg is stored in rlImg), so search by id when
    // changing either one.
    view = finder.findRequiredView(source, R.id.rl_pic_bg, "field 'rlImg'");
    target.rlImg = (RelativeLayout) view;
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
    view = finder.findRequiredView(source, R.id.tv_type, "field 'tvType'");
    target.tvType = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_shenqin, "field 'imgShenqin'");
    target.imgShenqin = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_read, "field 'imgRead'");
    target.imgRead = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_jinqun, "field 'imgJinqun'");
    target.imgJinqun = (ImageView) view;
  }

  /**
   * Clears exactly the 22 fields that inject sets, so nothing keeps holding views after release. A
   * field added to inject should also be cleared here.
   */
  public static void reset(com.velrorix.ui.activity.story.StoryDetailsActivity target) {
    target.leftBtn = null;
    target.imgIcon = null;
    target.tvName = null;
    target.tvTime = null;
    target.imgCollection = null;
    target.tvCellection = null;
    target.imgMore = null;
    target.imgBg = null;
    target.rlImg = null;
    target.tvUpdateTime = null;
    target.tvWordsNum = null;
    target.tvSelect1 = null;
    target.tvSelect2 = null;
    target.tvSelect3 = null;
    target.tvSelect4 = null;
    target.imgChat = null;
    target.tvClass = null;
    target.tvType = null;
    target.tvTitle = null;
    target.imgShenqin = null;
    target.imgRead = null;
    target.imgJinqun = null;
  }
}
