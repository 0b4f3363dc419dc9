/*
 * Models the recommended home page as sections, each with a type, a title and its own ordered list
 * of story cards. The card class StorysEntity is also the base of HotBean's cards, so changing its
 * fields changes both pages. Cards are read-only except the praise count and praised flag, which
 * have setters so a shown card can be updated in place without reloading the page.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /api/v3/home/recommand: result "200" and the story cards by section.
 */
public class RecommandJsonBean {
    private String result;
    private List<SelectedcontentsEntity> selectedcontents;

    public String getResult() {
        return result;
    }

    public List<SelectedcontentsEntity> getSelectedcontents() {
        return selectedcontents;
    }

    /**
     * One section of the page: its type, its title and its cards, in the order the reply lists
     * them.
     */
    public static class SelectedcontentsEntity {
        private String selectedtype;
        private String selectedtypetitle;
        private List<StorysEntity> storys;

        public String getSelectedtype() {
            return selectedtype;
        }

        public String getSelectedtypetitle() {
            return selectedtypetitle;
        }

        public List<StorysEntity> getStorys() {
            return storys;
        }

        /**
         * A single story card. Every count and time is a String, so praisenum, commentnum or
         * wordcounts must be parsed by whoever does arithmetic on them.
         */
        public static class StorysEntity {
            private String storyid;
            private String storygroupid;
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

            public String getStorygroupid() {
                return storygroupid;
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

            /**
             * Use together with setIspraised so the stored count and flag stay in step; nothing
             * here ties the two, and a card changed in one place keeps the change for every holder
             * of that object.
             */
            public void setPraisenum(String praisenum) {
                this.praisenum = praisenum;
            }

            public String getIspraised() {
                return ispraised;
            }

            /**
             * Stored as given; nothing here limits the flag to particular values.
             */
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
}
