/*
 * Binds the password field and progress bar of SettingPwdActivity from a source view, with the
 * finder failing if either id is absent; reset sets both fields back to null.
 */
package com.velrorix.ui.activity.other;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.velrorix.R;

public class SettingPwdActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.other.SettingPwdActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingpwdView, "field 'settingpwdView'");
    target.settingpwdView = (EditText) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
  }

  public static void reset(com.velrorix.ui.activity.other.SettingPwdActivity target) {
    target.settingpwdView = null;
    target.progressBar = null;
  }
}
