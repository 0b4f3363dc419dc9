/*
 * Binds the long-text editor's single input field to et_input by id, and reset clears that field
 * again when the activity is destroyed.
 */
package com.velrorix.ui.activity.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.velrorix.R;

public class MsgMianBanActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MsgMianBanActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_input, "field 'et_input'");
    target.et_input = (EditText) view;
  }

  public static void reset(MsgMianBanActivity target) {
    target.et_input = null;
  }
}
