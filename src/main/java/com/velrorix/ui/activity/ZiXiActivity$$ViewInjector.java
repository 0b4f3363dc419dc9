/*
 * Binds ZiXiActivity's two text input layouts and add-image view by resource id through the
 * ButterKnife finder, and clears them again in reset.
 */
package com.velrorix.ui.activity;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class ZiXiActivity$$ViewInjector
{
  /**
   * Each lookup goes through findRequiredView, so the layout must already be inflated into source.
   * The quoted field name is passed along for the finder's error message.
   */
  public static void inject(ButterKnife.Finder finder, final ZiXiActivity target, Object source)
  {
    target.textinputGushiName = ((TextInputLayout)finder.findRequiredView(source, R.id.textinput_gushi_name, "field 'textinputGushiName'"));
    target.textinputIntroduce = ((TextInputLayout)finder.findRequiredView(source, R.id.textinput_introduce, "field 'textinputIntroduce'"));
    target.ivAddImage = ((ImageView)finder.findRequiredView(source, R.id.iv_add_image, "field 'ivAddImage'"));
  }

  /**
   * Only nulls the three references on the target. The views themselves are left as they are.
   */
  public static void reset(ZiXiActivity target)
  {
    target.textinputGushiName = null;
    target.textinputIntroduce = null;
    target.ivAddImage = null;
  }
}
