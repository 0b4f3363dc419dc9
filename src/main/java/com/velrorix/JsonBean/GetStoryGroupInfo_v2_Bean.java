/*
 * Nests three levels. The reply holds result, describe, title and a list of GroupInfoEntity, and
 * each group holds a list of MembersEntity. Every value is a string and read-only through getters.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /GetStoryGroupInfo_v2: the story's title and its groups with their members.
 */
public class GetStoryGroupInfo_v2_Bean {
    private String result;
    private String describe;
    private String title;
    private List<GroupInfoEntity> groupInfo;

    public String getResult() {
        return result;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTitle() {
        return title;
    }

    public List<GroupInfoEntity> getGroupInfo() {
        return groupInfo;
    }

    public static class GroupInfoEntity {
        private String groupId;
        /**
         * Returned raw, so telling groups apart is up to the caller.
         */
        private String groupType;
        private List<MembersEntity> members;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupType() {
            return groupType;
        }

        public List<MembersEntity> getMembers() {
            return members;
        }

        public static class MembersEntity {
            private String id;
            /**
             * roleName and title are separate fields, and neither is filled from the other.
             */
            private String roleName;
            private String title;
            /**
             * Returned as received. No default is chosen here when it is missing.
             */
            private String portrait;

            public String getId() {
                return id;
            }

            public String getRoleName() {
                return roleName;
            }

            public String getTitle() {
                return title;
            }

            public String getPortrait() {
                return portrait;
            }
        }
    }
}
