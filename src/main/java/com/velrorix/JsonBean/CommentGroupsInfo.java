/*
 * Holds a result code and a list of StorysEntity. Each entry has a title, image, creator name,
 * creation time and type as strings, all read-only through getters.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Stories that belong to a comment group; result "1" on success.
 */
public class CommentGroupsInfo {
    private String result;
    private List<StorysEntity> storys;

    public String getResult() {
        return result;
    }

    public List<StorysEntity> getStorys() {
        return storys;
    }

    public static class StorysEntity {
        private String title;
        private String storyimg;
        private String creatorname;
        private String createtime;
        /**
         * Returned raw. Telling one kind of story from another is left to the caller.
         */
        private String type;

        public String getTitle() {
            return title;
        }

        public String getStoryimg() {
            return storyimg;
        }

        public String getCreatorname() {
            return creatorname;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getType() {
            return type;
        }
    }
}
