/*
 * Binds the story popup's rows from an inflated layout into the matching fields of
 * StoryDetailsPopupWindow, and clears them again.
 */
package com.velrorix.ui.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class StoryDetailsPopupWindow$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field name in its
   * message if the id is absent from source. The casts assume those ids are TextViews in the
   * layout, while viewBianji and viewDel stay plain Views.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.customview.StoryDetailsPopupWindow target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_bianji, "field 'tvBianji'");
    target.tvBianji = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_bianji, "field 'viewBianji'");
    target.viewBianji = view;
    view = finder.findRequiredView(source, R.id.tv_copyright, "field 'tvCopyright'");
    target.tvCopyright = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_del, "field 'tvDel'");
    target.tvDel = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_del, "field 'viewDel'");
    target.viewDel = view;
    view = finder.findRequiredView(source, R.id.tv_jubao, "field 'tvJubao'");
    target.tvJubao = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_collect, "field 'tvCollect'");
    target.tvCollect = (TextView) view;
  }

  /**
   * Nulls every field set by inject so the target drops its references to the layout; the click
   * listeners the popup attached are left in place.
   */
  public static void reset(com.velrorix.ui.customview.StoryDetailsPopupWindow target) {
    target.tvBianji = null;
    target.viewBianji = null;
    target.tvCopyright = null;
    target.tvDel = null;
    target.viewDel = null;
    target.tvJubao = null;
    target.tvShare = null;
    target.tvCollect = null;
  }
}
