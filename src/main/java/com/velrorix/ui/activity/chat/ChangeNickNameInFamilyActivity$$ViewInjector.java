/*
 * Binds and clears the activity's setNikename field: inject looks up the required view by its id
 * through the finder and casts it to EditText, and reset sets it back to null.
 */
package com.velrorix.ui.activity.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.velrorix.R;

public class ChangeNickNameInFamilyActivity$$ViewInjector {

   public static void inject(ButterKnife.Finder finder, ChangeNickNameInFamilyActivity target, Object source) {

        View view;

        view = finder.findRequiredView(source, R.id.setNikename, "field 'setNikename'");
        target.setNikename = (EditText) view;

   }

   public static void reset(ChangeNickNameInFamilyActivity target) {
        target.setNikename = null;
   }

}
