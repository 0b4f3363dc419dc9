/*
 * ButterKnife binder for Select1Fragment: inject sets its content TextView from the view and fails
 * if the id is missing, and reset clears the field.
 */
package com.velrorix.ui.fragment.other;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class Select1Fragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Select1Fragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_select1_content, "field 'content'");
    target.content = (TextView) view;
  }

  public static void reset(Select1Fragment target) {
    target.content = null;
  }
}
