/*
 * Holds a result code and one PersoninfoEntity. The person's fields are strings except gender,
 * which is an int. Six lists share the MyHomeEntity type, so every story, self-story, topic,
 * favour, collection or family entry carries the same five fields, with id, storyid and topicid
 * side by side. Only isfriend, addMasterStatus and nickname can be changed after the object is
 * filled.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of a user's home page: result "1" on success and the person's info with the stories,
 * self-stories, topics, favours, collections and families listed on it.
 */
public class HomeInfo {
    private String result;
    /**
     * Public and also reachable through the getter, and both give the same object.
     */
    public PersoninfoEntity personinfo;

    public String getResult() {
        return result;
    }

    public PersoninfoEntity getPersoninfo() {
        return personinfo;
    }

    public static class PersoninfoEntity {
        private String id;
        private String nickname;
        private String portrait;
        /**
         * A primitive int, so it is 0 when never set, the same value the getter's note gives for
         * 女.
         */
        private int gender;
        private String intro;
        private String type;
        private String wordcount;
        /**
         * isfriend and addMasterStatus have setters, so their values can change on the held object
         * without a new reply.
         */
        private String isfriend;
        private String addMasterStatus;
        private String masterOrApprentice;
        /**
         * Each list is null unless assigned. The getters return it as is, with no empty-list
         * fallback.
         */
        private List<MyHomeEntity> mystorys;
        private List<MyHomeEntity> myselfstorys;
        private List<MyHomeEntity> mytopics;
        private List<MyHomeEntity> myfavor;
        private List<MyHomeEntity> mycollects;
        private List<MyHomeEntity> myfamily;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        /**
         * 1 男, 0 女.
         */
        public int getGender() {
            return gender;
        }

        public String getIntro() {
            return intro;
        }

        public String getType() {
            return type;
        }

        public String getWordcount() {
            return wordcount;
        }

        public String getIsfriend() {
            return isfriend;
        }

        public void setIsfriend(String isfriend) {
            this.isfriend = isfriend;
        }

        public String getAddMasterStatus() {
            return addMasterStatus;
        }

        public void setAddMasterStatus(String addMasterStatus) {
            this.addMasterStatus = addMasterStatus;
        }

        public String getMasterOrApprentice() {
            return masterOrApprentice;
        }

        public List<MyHomeEntity> getMystorys() {
            return mystorys;
        }

        public List<MyHomeEntity> getMyselfstorys() {
            return myselfstorys;
        }

        public List<MyHomeEntity> getMytopics() {
            return mytopics;
        }

        public List<MyHomeEntity> getMyfavor() {
            return myfavor;
        }

        public List<MyHomeEntity> getMycollects() {
            return mycollects;
        }

        public List<MyHomeEntity> getMyfamily() {
            return myfamily;
        }

        /**
         * One story, self-story or topic on the home page.
         */
        public static class MyHomeEntity {
            /**
             * id, storyid and topicid sit side by side. Nothing here chooses among them, so the
             * caller picks the one that fits the list the entry came from.
             */
            private String id;
            private String storyid;
            private String topicid;
            private String title;
            /**
             * Returned raw, with no mapping to a kind of entry.
             */
            private String type;

            public String getId() {
                return id;
            }

            public String getStoryid() {
                return storyid;
            }

            public String getTopicid() {
                return topicid;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }
        }
    }
}
