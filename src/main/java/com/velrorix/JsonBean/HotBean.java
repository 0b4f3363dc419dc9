/*
 * Holds a page of story cards and its result code; the cards share the recommended page's card
 * type.
 */
package com.velrorix.JsonBean;

import android.text.TextUtils;

import java.util.List;

/**
 * A page of story cards (hot, new, self-play lists and search).
 */
public class HotBean {
    private String result;
    private List<StorysEntity> storys;

    public String getResult() {
        return result;
    }

    /**
     * The REST lists answer "200" on success.
     */
    public boolean isResultOk() {
        // TextUtils.equals accepts null, so a reply without a result reads as not ok instead of
        // throwing.
        return TextUtils.equals(result, "200");
    }

    public List<StorysEntity> getStorys() {
        return storys;
    }

    /** The same card as on the recommended page. */
    public static class StorysEntity extends RecommandJsonBean.SelectedcontentsEntity.StorysEntity {
    }
}
