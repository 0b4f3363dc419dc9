package com.velrorix.JsonBean;

import com.velrorix.DB.entity.SquareNoticeEntity;

import java.util.List;

/**
 * Reply of /api/v3/topic/notify/list: the new comment notices.
 */
public class SquareNoticeListJsonBean {
    private List<SquareNoticeEntity> squareNoticeList;

    public List<SquareNoticeEntity> getSquareNoticeList() {
        return squareNoticeList;
    }
}
