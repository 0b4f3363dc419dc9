/*
 * Full-screen app-update prompt. showDialog fills in the version and notes, wires the update
 * button to open the download link in a browser and decides whether the prompt can be closed.
 * onDismiss lets the caller react when the dialog closes.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;

public class UpdateDialog extends SimpleDialog {

    private TextView mTitle;
    private TextView mDes;
    private View mClose;
    private View mUpdate;

    public UpdateDialog(Activity act) {
        super(act, R.layout.dialog_update_app);
        // 设置window属性
        mDialog.getWindow().setGravity(Gravity.TOP);
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDialog.getWindow().setLayout(metric.widthPixels, metric.heightPixels);


        mTitle = (TextView) mDialog.findViewById(R.id.tv_update_title);
        mDes = (TextView) mDialog.findViewById(R.id.tv_update_des);
        mUpdate = mDialog.findViewById(R.id.tv_update_btn);
        mClose = mDialog.findViewById(R.id.iv_update_close);
    }

    /**
     * With force true, outside taps no longer dismiss, the close icon is hidden, and the update
     * button leaves the dialog open after launching the link. Otherwise both the close icon and
     * the update button dismiss it.
     */
    public void showDialog(String version, String des, final boolean force, final String url) {
        mTitle.setText("发现新版本：" + version);
        mDes.setText(des);
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null url makes the button do nothing, not even dismiss.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    mDialog.getContext().startActivity(intent);
                    if (!force) {
                        mDialog.dismiss();
                    }
                }
            }
        });
        if (force) {
            mDialog.setCanceledOnTouchOutside(false);
            mClose.setVisibility(View.GONE);
        } else {
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        // Goes through SimpleDialog.show(), so the eye-care overlay applies and a dialog already
        // on screen is not shown again.
        show();
    }

    public void onDismiss(DialogInterface.OnDismissListener dismissListener) {
        mDialog.setOnDismissListener(dismissListener);
    }
}
