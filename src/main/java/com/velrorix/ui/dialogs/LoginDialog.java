/*
 * Screen-wide dialog anchored at the top that shows experience earned. The constructor sizes the
 * window, caches three text views and makes the top area close the dialog on tap. setParams then
 * fills the three views.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.velrorix.R;

public class LoginDialog extends SimpleDialog {
    private TextView mEx;
    private TextView mEx7;
    private TextView mEx21;

    private LoginDialog(Activity act, int id) {
        super(act, id);
    }

    public LoginDialog(Activity act) {
        super(act, R.layout.dialog_login_show);
        // 设置window属性
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDialog.getWindow().setLayout(metric.widthPixels, LayoutParams.WRAP_CONTENT);
        mEx = (TextView) mDialog.findViewById(R.id.tv_login_ex);
        mEx7 = (TextView) mDialog.findViewById(R.id.tv_login_ex7);
        mEx21 = (TextView) mDialog.findViewById(R.id.tv_login_ex21);
        View top = mDialog.findViewById(R.id.rl_up_dialog);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Each of exp7 and exp21 goes into its view's current text, which is used as the format
     * pattern, so the layout text must hold a specifier and only the first call sees the original
     * pattern. Both must be non-null because equals is called on them. For example, exp "10" shows
     * "+10经验".
     */
    public void setParams(String exp, String exp7, String exp21) {
        mEx.setText("+" + exp + "经验");
        String t7 = mEx7.getText().toString();
        mEx7.setText(String.format(t7, exp7));
        // The matching icon appears only for the exact strings "7" and "21"; other values leave it
        // as the layout set it.
        if (exp7.equals("7")) {
            mDialog.findViewById(R.id.iv_login_ex7).setVisibility(View.VISIBLE);
        }
        String t21 = mEx21.getText().toString();
        mEx21.setText(String.format(t21, exp21));
        if (exp21.equals("21")) {
            mDialog.findViewById(R.id.iv_login_ex21).setVisibility(View.VISIBLE);
        }
    }
}
