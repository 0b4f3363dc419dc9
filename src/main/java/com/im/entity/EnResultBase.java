/*
 * Base for response objects. A response counts as successful only when its result field is exactly
 * the string "200", and err carries the error text.
 */
package com.im.entity;

import android.text.TextUtils;

public class EnResultBase {
    private String result;
    private String err;

    public boolean isResultOk() {
        // A null result or any other code, such as "500", yields false.
        return TextUtils.equals(result, "200");
    }

    public String getErrMsg() {
        return err;
    }
}
