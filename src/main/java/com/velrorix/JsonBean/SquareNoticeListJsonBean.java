/*
 * Hands out the notices with a numeric time filled in, computed again on every read.
 */
package com.velrorix.JsonBean;

import com.velrorix.DB.entity.SquareNoticeEntity;

import java.util.List;

/**
 * Reply of /api/v3/topic/notify/list: the new comment notices.
 */
public class SquareNoticeListJsonBean {
    private List<SquareNoticeEntity> squareNoticeList;

    /** The notices, each with its timeCount (what the unread count compares) from its datetime. */
    public List<SquareNoticeEntity> getSquareNoticeList() {
        for (int i = 0; squareNoticeList != null && i < squareNoticeList.size(); i++) {
            // Long.parseLong throws NumberFormatException on a null or non-numeric datetime, and
            // it escapes this getter; a null list skips the loop and comes back null.
            squareNoticeList.get(i).setTimeCount(Long.parseLong(squareNoticeList.get(i).getDatetime()));
        }
        return squareNoticeList;
    }
}
