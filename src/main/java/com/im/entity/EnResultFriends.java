/*
 * Response describing a friend grouping. It holds the group's id and name, separate master and
 * follower group beans, and the list of friend groups, all typed as FG_GroupJsonBean.
 */
package com.im.entity;

import com.velrorix.JsonBean.FG_GroupJsonBean;

import java.util.List;

public class EnResultFriends extends EnResultBase {
    public String groupid;
    public String groupname;

    public FG_GroupJsonBean master;
    public FG_GroupJsonBean follower;
    public List<FG_GroupJsonBean> friendgroups;
}
