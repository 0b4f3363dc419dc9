/*
 * Binds the activity's two text input layouts and its image view into its fields from a found view
 * hierarchy, and reset clears them again. inject must run before those fields are read.
 */
package com.velrorix.ui.activity.add;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class CreateZiXiActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout missing one of these ids stops injection instead of
   * leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.add.CreateZiXiActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textinput_gushi_name, "field 'textinputGushiName'");
    target.textinputGushiName = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.textinput_introduce, "field 'textinputIntroduce'");
    target.textinputIntroduce = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.iv_add_image, "field 'ivAddImage'");
    target.ivAddImage = (ImageView) view;
  }

  public static void reset(com.velrorix.ui.activity.add.CreateZiXiActivity target) {
    target.textinputGushiName = null;
    target.textinputIntroduce = null;
    target.ivAddImage = null;
  }
}
