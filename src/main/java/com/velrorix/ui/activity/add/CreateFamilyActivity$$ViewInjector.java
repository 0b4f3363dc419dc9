/*
 * Binds the four views CreateFamilyActivity declares with @InjectView: inject looks each one up by
 * resource id and casts it into the matching field, and reset sets the same fields back to null.
 */
package com.velrorix.ui.activity.add;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class CreateFamilyActivity$$ViewInjector {
  /**
   * findRequiredView throws when the id is missing, and the description string names the field in
   * that error; each cast must match the view type in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.add.CreateFamilyActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textinput_family_name, "field 'textinputFamilyName'");
    target.textinputFamilyName = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.textinput_anhao, "field 'textinputAnhao'");
    target.textinputAnhao = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.textinput_introduce, "field 'textinputIntroduce'");
    target.textinputIntroduce = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.iv_add_image, "field 'ivAddImage'");
    target.ivAddImage = (ImageView) view;
  }

  public static void reset(com.velrorix.ui.activity.add.CreateFamilyActivity target) {
    target.textinputFamilyName = null;
    target.textinputAnhao = null;
    target.textinputIntroduce = null;
    target.ivAddImage = null;
  }
}
