/*
 * Binds ZiXiDetailsActivity's view fields from a layout source through ButterKnife's Finder, and
 * clears them again in reset. inject must run once the views exist in source, because every lookup
 * is required. reset nulls the same eleven fields so the target no longer holds the views.
 */
package com.velrorix.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.CustomHeadImage;

public class ZiXiDetailsActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when an id is missing, and the quoted text
   * names the field in that failure. Each cast must match the field type declared in the activity.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.story.ZiXiDetailsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_top_fave, "field 'ivTopFave'");
    target.ivTopFave = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_book_title, "field 'tvBookTitle'");
    target.tvBookTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_content_img, "field 'ivContentImg'");
    target.ivContentImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_book_textnum, "field 'tvBookNum'");
    target.tvBookNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tv_comment'");
    target.tv_comment = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvBookDetail'");
    target.tvBookDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_fave_num, "field 'tvFaveNum'");
    target.tvFaveNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_book_create, "field 'tvBookCreate'");
    target.tvBookCreate = (TextView) view;
    // The head image is cast to CustomHeadImage, so the view under iv_book_head must be of that
    // type.
    view = finder.findRequiredView(source, R.id.iv_book_head, "field 'ivBookHeadImg'");
    target.ivBookHeadImg = (CustomHeadImage) view;
    view = finder.findRequiredView(source, R.id.topicBlack, "field 'topicBlack'");
    target.topicBlack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_more, "field 'imgMore'");
    target.imgMore = (ImageView) view;
  }

  /**
   * Clears exactly the fields that inject sets; a field added to one method must also be added to
   * the other.
   */
  public static void reset(com.velrorix.ui.activity.story.ZiXiDetailsActivity target) {
    target.ivTopFave = null;
    target.tvBookTitle = null;
    target.ivContentImg = null;
    target.tvBookNum = null;
    target.tv_comment = null;
    target.tvBookDetail = null;
    target.tvFaveNum = null;
    target.tvBookCreate = null;
    target.ivBookHeadImg = null;
    target.topicBlack = null;
    target.imgMore = null;
  }
}
