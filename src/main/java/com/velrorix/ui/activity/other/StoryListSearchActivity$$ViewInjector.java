/*
 * Binds the activity's back button, story list and header text views by their layout ids, and
 * clears those same fields again in reset.
 */
package com.velrorix.ui.activity.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class StoryListSearchActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails with the quoted field name. Each cast assumes
   * the layout declares that view type.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.other.StoryListSearchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
    target.leftBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (MyRecyclerView) view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = (TextView) view;
  }

  /**
   * Nulls the bound views so the activity stops referencing them.
   */
  public static void reset(com.velrorix.ui.activity.other.StoryListSearchActivity target) {
    target.leftBtn = null;
    target.recyclerView = null;
    target.tvName = null;
  }
}
