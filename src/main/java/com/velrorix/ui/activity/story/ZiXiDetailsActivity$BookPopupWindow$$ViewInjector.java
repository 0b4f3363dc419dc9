/*
 * Binds the BookPopupWindow's views from a source through the Finder, and nulls them again in
 * reset, in the same way as the activity's binder.
 */
package com.velrorix.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class ZiXiDetailsActivity$BookPopupWindow$$ViewInjector {
  /**
   * tvShare, tvReport, tvDelect and viewLine are stored as plain View with no cast, while ivR and
   * tvR must be an ImageView and a TextView. Every id is required.
   */
  public static void inject(ButterKnife.Finder finder, final ZiXiDetailsActivity.BookPopupWindow target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_top_report, "field 'ivR'");
    target.ivR = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = view;
    view = finder.findRequiredView(source, R.id.tv_report, "field 'tvReport'");
    target.tvReport = view;
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelect'");
    target.tvDelect = view;
    view = finder.findRequiredView(source, R.id.tv_top_report, "field 'tvR'");
    target.tvR = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_del1, "field 'viewLine'");
    target.viewLine = view;
  }

  /**
   * Nulls every field that inject set, so the popup no longer holds its views.
   */
  public static void reset(ZiXiDetailsActivity.BookPopupWindow target) {
    target.ivR = null;
    target.tvShare = null;
    target.tvReport = null;
    target.tvDelect = null;
    target.tvR = null;
    target.viewLine = null;
  }
}
