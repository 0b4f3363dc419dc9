/*
 * Text-entry dialog: setParams finds the input field and two buttons. The right button only closes
 * the dialog; the left one passes the typed text to the listener and then closes. setParams must
 * run before the buttons react, since it installs both click handlers.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorix.R;

public class EditDialog extends SimpleDialog {

    private EditText mEditor;

    private EditDialog(Activity act, int id) {
        super(act, id);
    }

    public EditDialog(Activity act) {
        super(act, R.layout.dialog_add_prop);
    }

    /**
     * A null listener keeps any listener set earlier. The left button skips the callback when the
     * text is empty, so "" never reaches onSelect.
     */
    public void setParams(OnDialogSelect listener) {
        if (listener != null) {
            mListener = listener;
        }
        mEditor = (EditText) mDialog.findViewById(R.id.tv_input_dialog);
        TextView one = (TextView) mDialog.findViewById(R.id.tv_input_right);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        TextView two = (TextView) mDialog.findViewById(R.id.tv_input_left);
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = mEditor.getText().toString();
                if (mListener != null && !TextUtils.isEmpty(item)) {
                    mListener.onSelect(item);
                }
                mDialog.dismiss();
            }
        });
    }
}
