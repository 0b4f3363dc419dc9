/*
 * Adds to EnResultBase the story's total message count and one page of text entries, each a
 * message id, the speaking role's name and its text.
 */
package com.velrorix.JsonBean;

import com.im.entity.EnResultBase;

import java.util.List;

/**
 * A page of a story's text for the reader, with the story's total count of messages.
 */
public class StoryContent extends EnResultBase {
    /**
     * Kept as a String, so a reader paging through the story must parse it before comparing it
     * with entries loaded so far.
     */
    private String totalcontens;
    private List<ContentlistEntity> contentlist;

    public String getTotalcontens() {
        return totalcontens;
    }

    public List<ContentlistEntity> getContentlist() {
        return contentlist;
    }

    public static class ContentlistEntity {
        private String msgid;
        private String rolename;
        private String content;

        public String getMsgid() {
            return msgid;
        }

        public String getRolename() {
            return rolename;
        }

        public String getContent() {
            return content;
        }
    }
}
