/*
 * Callback that receives a chosen string, plus two shared two-item option arrays.
 */
package com.velrorix.ui.dialogs;

public interface OnDialogSelect {

    static String[] TypesPhoto = new String[] { "照相机", "相册" };

    static String[] TypesGender = new String[] { "男", "女" };

    void onSelect(String item);
}
