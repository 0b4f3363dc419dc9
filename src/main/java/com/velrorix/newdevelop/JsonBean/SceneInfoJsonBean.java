/*
 * Holds the parsed reply for one scene: four plain strings plus the member list that
 * SceneGroupMemberListAdapter shows one row per entry. Nothing here checks or fills missing
 * fields, so any of them can be null.
 */
package com.velrorix.newdevelop.JsonBean;

import java.util.List;

/**
 * Reply of /SceneInfo: the scene, its group, latest plot and members.
 */
public class SceneInfoJsonBean {

    private String scenename;
    private String groupname;
    private String introduction;
    private String latestplot;
    /**
     * Null when the reply carries no list; SceneGroupMemberListAdapter counts that as zero rows.
     */
    private List<MemberslistBean> memberslist;

    public String getScenename() {
        return scenename;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLatestplot() {
        return latestplot;
    }

    public List<MemberslistBean> getMemberslist() {
        return memberslist;
    }

    /**
     * One member as the list shows it: the row uses portrait as the image address and rolename as
     * the label, while uid is only carried along.
     */
    public static class MemberslistBean {
        private String uid;
        private String rolename;
        private String portrait;

        public String getUid() {
            return uid;
        }

        public String getRolename() {
            return rolename;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}
