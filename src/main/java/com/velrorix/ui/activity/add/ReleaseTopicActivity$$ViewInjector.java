/*
 * Copies three views of the inflated topic layout into ReleaseTopicActivity's package-private
 * fields for ButterKnife: inject fills them after the layout is inflated, and reset clears them.
 */
package com.velrorix.ui.activity.add;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class ReleaseTopicActivity$$ViewInjector {
  /**
   * Binds the two text input layouts and the image view. findRequiredView fails with the field
   * name when an id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.add.ReleaseTopicActivity target, Object source) {
    // One local is reused for each lookup. Each cast assumes the view under that id has the
    // field's class; otherwise a ClassCastException is thrown.
    View view;
    view = finder.findRequiredView(source, R.id.textinput_topic_name, "field 'textinputTopicName'");
    target.textinputTopicName = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.textinput_introduce, "field 'textinputIntroduce'");
    target.textinputIntroduce = (TextInputLayout) view;
    view = finder.findRequiredView(source, R.id.iv_add_image, "field 'ivAddImage'");
    target.ivAddImage = (ImageView) view;
  }

  /**
   * Nulls the bound views so the activity no longer references them.
   */
  public static void reset(com.velrorix.ui.activity.add.ReleaseTopicActivity target) {
    target.textinputTopicName = null;
    target.textinputIntroduce = null;
    target.ivAddImage = null;
  }
}
