/*
 * Holds the parsed reply for choosing a role in a world: a description, an image address and roles
 * grouped by career. SceneSelectRoleAdapter makes one grid cell per career group and hands each
 * group to a SelectRoleItemView. All values are strings exactly as sent, with no parsing or
 * defaults.
 */
package com.velrorix.newdevelop.JsonBean;

import java.util.List;

/**
 * Reply of /ChooseWorldRole: the world's description and image and its roles by career.
 */
public class WorldRoleJsonBean {

    private String desc;
    private String storyimage;
    /**
     * One entry per career; SceneSelectRoleAdapter.getCount reads its size without a null check,
     * so the adapter needs a non-null list.
     */
    private List<RolelistsBean> rolelists;

    public String getDesc() {
        return desc;
    }

    public String getStoryimage() {
        return storyimage;
    }

    public List<RolelistsBean> getRolelists() {
        return rolelists;
    }

    /**
     * A career label with the roles under it; the order of roledetail is the order the reply
     * gives.
     */
    public static class RolelistsBean {
        private String rolecareer;
        private List<RoledetailBean> roledetail;

        public String getRolecareer() {
            return rolecareer;
        }

        public List<RoledetailBean> getRoledetail() {
            return roledetail;
        }

        /**
         * One selectable role; gender, like every other field, stays the raw string from the
         * reply.
         */
        public static class RoledetailBean {
            private String roleid;
            private String gender;
            private String portrait;
            private String roledesc;
            private String roleimage;

            public String getRoleid() {
                return roleid;
            }

            public String getGender() {
                return gender;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getRoledesc() {
                return roledesc;
            }

            public String getRoleimage() {
                return roleimage;
            }
        }
    }
}
