/*
 * Builds AlertDialogs. One is a notice with a single button titled 提示; the two-button dialogs
 * share show() and differ only in their button labels. The positive button calls onConfirmClicked
 * and the negative one calls onCancelClicked. No state is kept, so each call builds and shows a
 * new dialog.
 */
package com.velrorix.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用提示框：一个按钮的提示，确定/取消的询问，和添加图片时的相册/拍照选择。
 */
public class GGDialog {

    public interface OnDialogButtonClickedListenered {
        void onConfirmClicked();

        void onCancelClicked();
    }

    public void showOneSelectDialog(Context context, String content) {
        // With a null listener the button only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(content).setPositiveButton("确定", null).show();
    }

    public void showTwoSelcetDialog(Context context, String title, String content,
                                    OnDialogButtonClickedListenered listener) {
        show(context, title, content, "确定", "取消", listener);
    }

    /**
     * 确定是从相册选取，取消是拍照。
     */
    public void showImgSelcetDialog(Context context, String title, String content,
                                    OnDialogButtonClickedListenered listener) {
        // Album maps to the confirm callback and camera to the cancel callback, so listeners must
        // read onCancelClicked as a request for the camera. Dismissing with back calls neither.
        show(context, title, content, "相册", "拍照", listener);
    }

    private void show(Context context, String title, String content, String confirm, String cancel,
                      final OnDialogButtonClickedListenered listener) {
        // The listener is dereferenced when a button is clicked, so it must not be null.
        new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmClicked();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClicked();
                    }
                }).show();
    }
}
