/*
 * Blocking loading overlay: outside touches do not dismiss it, and the empty click listener makes
 * the full-screen view consume taps on the overlay itself.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.view.View;

import com.velrorix.R;

public class LoadingDialog extends SimpleDialog {
    public LoadingDialog(Activity act) {
        super(act, R.layout.layout_loading);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.dialog_full_loading).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // consumes clicks on the loading overlay
            }
        });
    }
}
