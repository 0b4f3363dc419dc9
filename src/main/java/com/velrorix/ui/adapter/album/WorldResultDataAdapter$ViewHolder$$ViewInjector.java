/*
 * Binds each of the twenty view fields of WorldResultDataAdapter.ViewHolder to the view with its
 * layout id, and clears them again. inject looks up each id in the source through the ButterKnife
 * Finder, casts the view to the field's type and stores it. reset nulls the same fields, so the
 * holder stops referencing the views. Both methods must list the same fields as the holder's
 * @InjectView annotations.
 */
package com.velrorix.ui.adapter.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.CardHeadImage;

public class WorldResultDataAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView throws when the id is absent from the source, and the quoted field
   * description is used only in that error message. One local reused for every lookup keeps the
   * method flat. Each cast must match the widget type in the layout, or inject fails with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final WorldResultDataAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_recommand_world_item, "field 'recommandTitle'");
    target.recommandTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_more_viewhead_recommand, "field 'recommandMore'");
    target.recommandMore = (TextView) view;
    view = finder.findRequiredView(source, R.id.rel_top_world_item, "field 'rlRecommandTop'");
    // rlRecommandTop, llFavor and llComment are declared as plain View, so they are stored without
    // a cast and any widget type in the layout is accepted.
    target.rlRecommandTop = view;
    view = finder.findRequiredView(source, R.id.rl_world_item, "field 'rlWorldItem'");
    target.rlWorldItem = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.img_bg_hot, "field 'imgBgHot'");
    target.imgBgHot = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title_hot, "field 'tvTitleHot'");
    target.tvTitleHot = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_info_hot, "field 'tvInfoHot'");
    target.tvInfoHot = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_time_hot, "field 'tvTimeHot'");
    target.tvTimeHot = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num_of_words_hot, "field 'tvNumOfWordsHot'");
    target.tvNumOfWordsHot = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_fave_num, "field 'tvTopicFaveNum'");
    target.tvTopicFaveNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_comment_hot, "field 'imgCommentHot'");
    target.imgCommentHot = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_comment_num, "field 'tvTopicCommentNum'");
    target.tvTopicCommentNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.hot_user_head_img, "field 'imgIconHot'");
    // The cast targets the app's own CardHeadImage, so the layout must use that class for this id.
    target.imgIconHot = (CardHeadImage) view;
    view = finder.findRequiredView(source, R.id.tv_name_hot, "field 'tvNameHot'");
    target.tvNameHot = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_label_recommand_adapter, "field 'tvLable'");
    target.tvLable = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_label_recommand_1, "field 'tvLable1'");
    target.tvLable1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_label_recommand_2, "field 'tvLable2'");
    target.tvLable2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_topic_fave, "field 'iv_topic_fave'");
    target.iv_topic_fave = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ll_topic_fave, "field 'llFavor'");
    target.llFavor = view;
    view = finder.findRequiredView(source, R.id.ll_topic_comment, "field 'llComment'");
    target.llComment = view;
  }

  /**
   * Takes the holder alone because it only writes null to each field that inject filled, and it
   * needs no Finder or source view.
   */
  public static void reset(WorldResultDataAdapter.ViewHolder target) {
    target.recommandTitle = null;
    target.recommandMore = null;
    target.rlRecommandTop = null;
    target.rlWorldItem = null;
    target.imgBgHot = null;
    target.tvTitleHot = null;
    target.tvInfoHot = null;
    target.tvTimeHot = null;
    target.tvNumOfWordsHot = null;
    target.tvTopicFaveNum = null;
    target.imgCommentHot = null;
    target.tvTopicCommentNum = null;
    target.imgIconHot = null;
    target.tvNameHot = null;
    target.tvLable = null;
    target.tvLable1 = null;
    target.tvLable2 = null;
    target.iv_topic_fave = null;
    target.llFavor = null;
    target.llComment = null;
  }
}
