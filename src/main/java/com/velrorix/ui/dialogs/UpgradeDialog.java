/*
 * Level-up dialog, screen-wide and anchored at the top. The constructor wires two actions that
 * first log a click event chosen from the current user's info: cancel closes the dialog, and the
 * main button opens InfoEditActivity and then closes. showDialog sets the level text, picks a
 * badge image, adjusts the button image and shows the window.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.cartoon.InfoEditActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.utils.UMUtils;

public class UpgradeDialog extends SimpleDialog {
    private TextView mGrade;
    private TextView mContent1;
    private TextView mContent2;
    private int mLevel = 0;
    private ImageView mLevelUp;
    private ImageView mBtn;
    public UpgradeDialog(final Activity act) {
        super(act, R.layout.dialog_upgrade_show);
        // 设置window属性
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDialog.getWindow().setLayout(metric.widthPixels, LayoutParams.WRAP_CONTENT);
        mGrade = (TextView) mDialog.findViewById(R.id.tv_upgrade_num);
        mContent1 = (TextView) mDialog.findViewById(R.id.tv_upgrade_c0);
        mContent2 = (TextView) mDialog.findViewById(R.id.tv_upgrade_c1);
        mLevelUp = (ImageView) mDialog.findViewById(R.id.iv_dialog_level);
        mDialog.findViewById(R.id.iv_upgrade_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs "8_later1" when the user's level number is 1 and "8_later2" otherwise.
                UMUtils.markClickEvent(act,UserInfoModel.getInstance().getUserInfo().level.num == 1 ? "8_later1" : "8_later2");
                mDialog.dismiss();
            }
        });
        mBtn = (ImageView) mDialog.findViewById(R.id.iv_upgrade_create);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMUtils.markClickEvent(act,UserInfoModel.getInstance().getUserInfo().type > 0 ? "8_view" : "8_create");
                Intent i = new Intent(mDialog.getContext(), InfoEditActivity.class);
                // The INFO_USER_SHOW extra is 1 for users whose type is above 0 and 2 otherwise,
                // matching the event name logged just before.
                i.putExtra("INFO_USER_SHOW", UserInfoModel.getInstance().getUserInfo().type > 0 ? 1 : 2);
                mDialog.getContext().startActivity(i);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Builds only the base dialog with the given layout; none of the views or handlers from the
     * public constructor are set up.
     */
    private UpgradeDialog(Activity act, int id) {
        super(act, id);
    }

    public void showDialog(int grade) {
        mLevel = grade;
        // append adds to the view's existing text, so calling showDialog on one instance with 3
        // and then 4 leaves "34" after that text.
        mGrade.append("" + mLevel);
        // Levels 2 to 9 each pick their own badge, and anything above 9 uses the level 10 badge. A
        // level of 1 or less keeps the layout's image and reveals both content lines instead.
        if (mLevel == 2) {
            mLevelUp.setImageResource(R.drawable.login_up_2);
        } else if (mLevel == 3) {
            mLevelUp.setImageResource(R.drawable.login_up_3);
        } else if (mLevel == 4) {
            mLevelUp.setImageResource(R.drawable.login_up_4);
        } else if (mLevel == 5) {
            mLevelUp.setImageResource(R.drawable.login_up_5);
        } else if (mLevel == 6) {
            mLevelUp.setImageResource(R.drawable.login_up_6);
        } else if (mLevel == 7) {
            mLevelUp.setImageResource(R.drawable.login_up_7);
        } else if (mLevel == 8) {
            mLevelUp.setImageResource(R.drawable.login_up_8);
        } else if (mLevel == 9) {
            mLevelUp.setImageResource(R.drawable.login_up_9);
        } else if (mLevel > 9) {
            mLevelUp.setImageResource(R.drawable.login_up_10);
        } else {
            mContent1.setVisibility(View.VISIBLE);
            mContent2.setVisibility(View.VISIBLE);
        }

        if (UserInfoModel.getInstance().getCartoonType() == 0) {
            mBtn.setImageResource(R.drawable.ic_btn_create);
        }

        // Calls the Dialog directly, so SimpleDialog.show() is skipped, along with its eye-care
        // overlay and its already-showing check.
        mDialog.show();
    }
}
