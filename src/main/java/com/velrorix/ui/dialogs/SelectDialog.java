/*
 * Two-option picker: setParams labels two views with the first two entries of types. Each view
 * reports its entry to the listener and then closes the dialog.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

public class SelectDialog extends SimpleDialog {

    private String[] mTypes;

    private SelectDialog(Activity act, int id) {
        super(act, id);
    }

    public SelectDialog(Activity act) {
        super(act, R.layout.dialog_photo_select);
    }

    /**
     * types needs at least two entries. A null types leaves the views unlabelled and unwired, and
     * a null listener keeps the previous one.
     */
    public void setParams(String[] types, OnDialogSelect listener) {
        if (listener != null) {
            mListener = listener;
        }
        if (types != null) {
            mTypes = types;
            TextView one = (TextView) mDialog.findViewById(R.id.tv_select_camera);
            one.setText(types[0]);
            one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(mTypes[0]);
                    }
                    mDialog.dismiss();
                }
            });

            TextView two = (TextView) mDialog.findViewById(R.id.tv_select_album);
            two.setText(types[1]);
            two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(mTypes[1]);
                    }
                    mDialog.dismiss();
                }
            });
        }
    }
}
