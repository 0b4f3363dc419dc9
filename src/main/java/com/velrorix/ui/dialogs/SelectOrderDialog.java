/*
 * Picker of three or four order options shown in four fixed rows. setParams maps the options to
 * rows, show(item) highlights the current option, and onClick reports the chosen string and closes
 * the dialog.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

public class SelectOrderDialog extends SimpleDialog implements View.OnClickListener {

    private String[] mTypes;
    /**
     * Row views indexed by option; after a three-option setParams the array holds rows 0, 2, 3, 3.
     */
    private TextView[] mItemsTV;
    private int pink = Color.parseColor("#FFFF5C9E");
    private int black = Color.parseColor("#222222");
    private View mLine3;


    public SelectOrderDialog(Activity act) {
        super(act, R.layout.dialog_order_select);
        mItemsTV = new TextView[4];
        mItemsTV[0] = (TextView) mDialog.findViewById(R.id.tv_select_0);
        mItemsTV[1] = (TextView) mDialog.findViewById(R.id.tv_select_1);
        mItemsTV[2] = (TextView) mDialog.findViewById(R.id.tv_select_2);
        mItemsTV[3] = (TextView) mDialog.findViewById(R.id.tv_select_3);
        mLine3 = mDialog.findViewById(R.id.iv_line_1);
    }

    private SelectOrderDialog(Activity act, int id) {
        super(act, id);
    }

    public void setParams(String[] types, OnDialogSelect listener) {
        if (listener != null) {
            mListener = listener;
        }
        if (types != null) {
            mTypes = types;

            // With three options, the second row and a divider are hidden and the later rows shift
            // down, so options 0, 1 and 2 sit in rows 0, 2 and 3.
            if (mTypes.length == 3) {
                mItemsTV[1].setVisibility(View.GONE);
                mLine3.setVisibility(View.GONE);
                mItemsTV[1] = mItemsTV[2];
                mItemsTV[2] = mItemsTV[3];
            }

            mItemsTV[0].setOnClickListener(this);
            mItemsTV[1].setOnClickListener(this);
            mItemsTV[2].setOnClickListener(this);
            mItemsTV[3].setOnClickListener(this);
        }
    }

    /**
     * Requires an earlier setParams with non-null types. Only the first mTypes.length rows get a
     * selection state, and a row is selected when its option string equals item.
     */
    public void show(String item) {
        for (int i = 0; i < mTypes.length; i++) {
            mItemsTV[i].setSelected(TextUtils.equals(item, mTypes[i]));
        }
        show();
    }


    @Override
    public void onClick(View v) {
        String order = mTypes[0];
        switch (v.getId()) {
            case R.id.tv_select_0:
                order = mTypes[0];
                break;
            case R.id.tv_select_1:
                // Indexing from the end serves both layouts. With four options, rows 1 to 3 give
                // indices 1 to 3. With three, row 2 gives 3-2=1 and row 3 gives 3-1=2, while the
                // hidden row 1 never fires.
                order = mTypes[mTypes.length - 3];
                break;
            case R.id.tv_select_2:
                order = mTypes[mTypes.length - 2];
                break;
            case R.id.tv_select_3:
                order = mTypes[mTypes.length - 1];
                break;
        }
        if (mListener != null) {
            mListener.onSelect(order);
        }
        mDialog.dismiss();
    }
}
