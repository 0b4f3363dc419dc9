/*
 * Holds a list of StorysEntity, each with an id, title, portrait and creation time as strings,
 * read-only through getters. There is no result code.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * The stories a user plays in.
 */
public class HisplayResult {
    private List<StorysEntity> storys;

    public List<StorysEntity> getStorys() {
        return storys;
    }

    public static class StorysEntity {
        private String id;
        private String title;
        private String portrait;
        private String createtime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
