/*
 * Base for the app's dialogs. The constructor creates a fullscreen-styled Dialog that outside taps
 * dismiss, loads the user's settings and inflates the given layout; subclasses then look up and
 * wire views. show() also applies the eye-care overlay from those settings.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;

public class SimpleDialog {
    protected Dialog mDialog;
    private ConfigurationSp mSp;
    protected ImageView mEyeTop;
    protected OnDialogSelect mListener;

    public SimpleDialog(Activity act, int id) {
        mDialog = new Dialog(act, R.style.Dialog_Fullscreen);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.getAttributes();
        mSp = LoginManager.getInstance().getUserSp(act);
        mDialog.setContentView(id);
    }

    protected void setItemSelectListener(OnDialogSelect listener) {
        mListener = listener;
    }

    public void show() {
        // Does nothing if the dialog is already showing. The overlay view is looked up only once
        // eye-care mode is first seen on; from then on, its visibility follows the current setting
        // on every show.
        if (mDialog != null && !mDialog.isShowing()) {
            // 护眼模式
            if (mSp.getScreenMode() && mEyeTop == null) {
                mEyeTop = (ImageView) mDialog.findViewById(R.id.iv_menu_eye);
            }
            if (mEyeTop != null) {
                mEyeTop.setVisibility(mSp.getScreenMode() ? View.VISIBLE : View.INVISIBLE);
            }
            mDialog.show();
        }
    }

    public boolean isDialogShow() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }
}
