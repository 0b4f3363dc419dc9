/*
 * Binds FamilyNameSettingActivity's single EditText: inject finds it by id through the finder and
 * assigns it to the target, and reset sets it back to null.
 */
package com.velrorix.ui.activity.other;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FamilyNameSettingActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final FamilyNameSettingActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.familynameEt, "field 'familynameEt'");
        target.familynameEt = (EditText) view;
    }


    public static void reset(FamilyNameSettingActivity target)
    {
        target.familynameEt = null;
    }
}
