/*
 * Binds the twelve views of a HisBook screen. inject looks each id up in source through the
 * finder, casts the view to the field's type and assigns it to target; reset sets the same fields
 * back to null. The quoted field names are the descriptions the finder reports when a required
 * view is missing, so inject must run only once the layout holding these ids exists.
 */
package com.velrorix.ui.activity.family;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.CircularImage;

public class HisBook$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.family.HisBook target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when an id is absent, so each later field
    // is set only if every earlier lookup succeeded.
    view = finder.findRequiredView(source, R.id.topicBlack, "field 'topicBlack'");
    target.topicBlack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_book_head_img, "field 'ivBookHeadImg'");
    target.ivBookHeadImg = (CircularImage) view;
    view = finder.findRequiredView(source, R.id.tv_top_topic_create, "field 'tvTopTopicCreate'");
    target.tvTopTopicCreate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_topic_time, "field 'tvTopicTime'");
    target.tvTopicTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_top_fave, "field 'ivTopFave'");
    target.ivTopFave = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_fave_num, "field 'tvFaveNum'");
    target.tvFaveNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_more, "field 'imgMore'");
    target.imgMore = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_book_title, "field 'tvBookTitle'");
    target.tvBookTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_jubao_btn, "field 'rlJubaoBtn'");
    target.rlJubaoBtn = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_content_img, "field 'ivContentImg'");
    target.ivContentImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.fragment_layout_btn, "field 'fragmentLayoutBtn'");
    target.fragmentLayoutBtn = (ImageView) view;
  }

  /**
   * Clears all twelve view fields that inject set, leaving target without view references.
   */
  public static void reset(com.velrorix.ui.activity.family.HisBook target) {
    target.topicBlack = null;
    target.ivBookHeadImg = null;
    target.tvTopTopicCreate = null;
    target.tvTopicTime = null;
    target.ivTopFave = null;
    target.tvFaveNum = null;
    target.imgMore = null;
    target.tvBookTitle = null;
    target.rlJubaoBtn = null;
    target.ivContentImg = null;
    target.tvContent = null;
    target.fragmentLayoutBtn = null;
  }
}
