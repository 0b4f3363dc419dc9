/*
 * Pairs the result code with the show types; each show type is just a list of database NodesEntity
 * items, used without conversion.
 */
package com.velrorix.JsonBean;

import com.velrorix.DB.entity.NodesEntity;

import java.util.List;

/**
 * Reply of /api/v3/drama/typeShow: result "200" and the channel lists.
 */
public class StoryShowTypeJsonBean {
    private String result;
    private List<ShowtypeEntity> showtype;

    public String getResult() {
        return result;
    }

    public List<ShowtypeEntity> getShowtype() {
        return showtype;
    }

    public static class ShowtypeEntity {
        private List<NodesEntity> nodes;

        public List<NodesEntity> getNodes() {
            return nodes;
        }
    }
}
