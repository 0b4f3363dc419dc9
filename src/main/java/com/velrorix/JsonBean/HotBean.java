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
        return TextUtils.equals(result, "200");
    }

    public List<StorysEntity> getStorys() {
        return storys;
    }

    public static class StorysEntity {
        private String storyid;
        private String type;
        private String title;
        private String intro;
        private String category;
        private String storyimg;
        private String creatorid;
        private String creatorname;
        private String creatorportrait;
        private String createtime;
        private String updatetime;
        private String wordcounts;
        private String praisenum;
        private String ispraised;
        private String commentnum;
        private String iscomment;

        public String getStoryid() {
            return storyid;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public String getCategory() {
            return category;
        }

        public String getStoryimg() {
            return storyimg;
        }

        public String getCreatorid() {
            return creatorid;
        }

        public String getCreatorname() {
            return creatorname;
        }

        public String getCreatorportrait() {
            return creatorportrait;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public String getWordcounts() {
            return wordcounts;
        }

        public String getPraisenum() {
            return praisenum;
        }

        public void setPraisenum(String praisenum) {
            this.praisenum = praisenum;
        }

        public String getIspraised() {
            return ispraised;
        }

        public void setIspraised(String ispraised) {
            this.ispraised = ispraised;
        }

        public String getCommentnum() {
            return commentnum;
        }

        public String getIscomment() {
            return iscomment;
        }
    }
}
