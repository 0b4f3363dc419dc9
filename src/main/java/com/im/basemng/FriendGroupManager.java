/*
 * Keeps the friend list as an in-memory list of groups, each holding its member list, loaded from
 * the server and then edited locally. getFriendListWithGroupOK replaces the whole list when the
 * reply parses and reports success, then signals the caller's Handler. The query methods scan
 * groups and then each group's members in list order. Every mutator edits the shared list in place
 * and then posts a REFRESH FriendGroupEvent on the default EventBus so subscribers reload. There
 * is no locking, and getGroup hands out the same list object the manager edits.
 */
package com.im.basemng;

import android.os.Handler;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.entity.EnResultFriends;
import com.im.utils.FriendGroupEvent;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyFriendEntity;
import com.velrorix.JsonBean.FG_FriendJsonBean;
import com.velrorix.JsonBean.FG_GroupJsonBean;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表管理
 */
public class FriendGroupManager {
    /**
     * Created lazily by getInstance with a null check repeated inside the class lock, so only one
     * instance is built even if two threads race.
     */
    private static FriendGroupManager instance = null;
    /**
     * Starts empty, so queries made before the first successful fetch return empty lists, null or
     * "".
     */
    private List<FG_GroupJsonBean> group = new ArrayList<>();
    /**
     * Scratch list reused by getNum on every call.
     */
    private List<Integer> num = new ArrayList<>();

    public static FriendGroupManager getInstance() {
        if (null == instance) {
            synchronized (FriendGroupManager.class) {
                if (null == instance) {
                    instance = new FriendGroupManager();
                }
            }
        }
        return instance;
    }

    private FriendGroupManager() {
    }

    /**
     * 获取好友列表分组信息，成功时替换本地分组
     */
    public void getFriendListWithGroupOK(final Handler observer) {
        ClientManager.getInstance()
                .get("http://api.chat.example/api/v3/user/friend/list",
                        new ClientManager.ClientResponse<String>() {
                            @Override
                            public Type getType() {
                                return String.class;
                            }

                            @Override
                            public void onSucess(String result) {
                                try {
                                    // If parsing throws or the result is not OK, the previous
                                    // group list is kept unchanged.
                                    EnResultFriends reResult = new Gson().fromJson(result, EnResultFriends.class);
                                    if (reResult.isResultOk()) {
                                        group = reResult.friendgroups;
                                    }
                                } catch (Exception e) {
                                }
                                // The Handler gets message 0 whenever a response arrives, even if
                                // it failed to parse. onError and onFailed send nothing, so the
                                // Handler never hears about those cases.
                                if (observer != null) {
                                    observer.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onError(int code, String result) {
                            }

                            @Override
                            public void onFailed(Request request, IOException e) {
                            }
                });
    }

    public List<FG_GroupJsonBean> getGroup() {
        // Returns the live list rather than a copy, so the caller's changes affect every lookup
        // here and are not announced by an event.
        return this.group;
    }

    public List<Integer> getNum() {
        // Clears and refills the same list instance, so a list returned by an earlier call changes
        // too. Example: groups with 3 and 0 members give [3, 0].
        this.num.clear();

        for (FG_GroupJsonBean aData : this.group) {
            this.num.add(aData.groupmembers.size());
        }

        return this.num;
    }

    /**
     * 获取分组的名字数组
     */
    public List<String> getGroupNameList() {
        // Names come out in group order, so index i lines up with getGroupIdList and getNum.
        List<String> groupNameList = new ArrayList<>();

        for (int i = 0; i < this.group.size(); i++) {
            groupNameList.add(this.group.get(i).getGroupname());
        }

        return groupNameList;
    }

    /**
     * 获取分组的ID数组
     */
    public List<String> getGroupIdList() {
        List<String> groupIdList = new ArrayList<>();

        for (int i = 0; i < this.group.size(); i++) {
            groupIdList.add(this.group.get(i).getGroupid());
        }
        return groupIdList;
    }

    /**
     * 获取好友所在的分组
     */
    public FG_GroupJsonBean getGroupByUid(String userid) {

        // Returns the first group in list order that holds the user, or null when no group does.
        for (FG_GroupJsonBean data : this.group) {
            for (FG_FriendJsonBean friend : data.groupmembers) {
                if (friend.getUserid().equals(userid)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * 获取好友的名字
     */
    public String getNickNameByUid(String userid) {

        for (FG_GroupJsonBean data : this.group) {
            for (FG_FriendJsonBean friend : data.groupmembers) {
                if (friend.getUserid().equals(userid)) {
                    // Returns the markname, which is "" for friends created by addFriend.
                    return friend.getMarkname();
                }
            }
        }

        return "";
    }

    /**
     * 更换好友所在的分组
     */
    public void changeGroup(String userId, String oldGroupId, String newGroupId) {

        // Only the first group whose id equals oldGroupId is searched (outer break), and the
        // friend is removed from it. The inner break stops the for-each before it touches the
        // modified list.
        FG_FriendJsonBean friend = null;

        for (FG_GroupJsonBean data : this.group) {
            if (data.getGroupid().equals(oldGroupId)) {

                for (FG_FriendJsonBean friend2 : data.groupmembers) {
                    if (friend2.getUserid().equals(userId)) {

                        friend = friend2;
                        data.groupmembers.remove(friend);
                        break;
                    }
                }
                break;
            }
        }

        // Runs only when the friend was found and removed above; the friend goes into the first
        // group whose id matches newGroupId.
        if (friend != null) {

            for (FG_GroupJsonBean data : this.group) {
                if (data.getGroupid().equals(newGroupId)) {
                    data.groupmembers.add(friend);
                    break;
                }
            }
        }

        // Posted even when nothing moved.
        triggerEvent();
    }

    /**
     * 删除好友
     */
    public void deleteFriend(String userId) {
        // Checks every group and removes the first match in each. The break after the remove keeps
        // the for-each from continuing over the list it just modified.
        for (int i = 0; i < this.group.size(); i++) {
            for (FG_FriendJsonBean groupmember : this.group.get(i).groupmembers) {
                if (groupmember.getUserid().equals(userId)) {
                    this.group.get(i).groupmembers.remove(groupmember);
                    break;
                }
            }
        }

        triggerEvent();
    }

    public void addFriend(ApplyFriendEntity applyFriendEntity) {
        // isFriend is also true for the logged-in user's own id, so applying to add yourself
        // changes nothing.
        if (!isFriend(applyFriendEntity.getUid())) {
            FG_FriendJsonBean friendJsonBean = new FG_FriendJsonBean();
            friendJsonBean.setUserid(applyFriendEntity.getUid());
            friendJsonBean.setGender(applyFriendEntity.getGender());
            friendJsonBean.setPortrait(applyFriendEntity.getUserAvatar());
            // An empty markname makes getNickNameByUid return "" for this friend.
            friendJsonBean.setMarkname("");
            friendJsonBean.setRealname(applyFriendEntity.getUserName());

            // 将该好友加入到第一个分组里去
            if (!this.group.isEmpty()) {
                // With no groups loaded, the new friend is not stored, but the refresh event below
                // is still posted.
                this.group.get(0).groupmembers.add(friendJsonBean);
            }

            triggerEvent();
        }
    }

    /**
     * 修改分组的名称
     */
    public void changeGroupNameByGroupId(String groupId, String groupName) {

        // No break here, so every group with a matching id is renamed.
        for (FG_GroupJsonBean data : this.group) {
            if (data.getGroupid().equals(groupId)) {
                data.setGroupname(groupName);
            }
        }

        triggerEvent();
    }

    /**
     * 根据分组的ID删除该分组
     */
    public void deleteGroupByGroupId(String groupId) {
        // The break right after the remove keeps the for-each from reading the modified list. The
        // event is posted only when a group was actually removed, and that group's members
        // disappear with it.
        for (FG_GroupJsonBean data : this.group) {
            if (data.getGroupid().equals(groupId)) {
                this.group.remove(data);
                triggerEvent();
                break;
            }
        }
    }

    /**
     * 添加新的组
     */
    public void addNewGroup(FG_GroupJsonBean groupJsonBean){
        // 初始化分组的好友列表
        groupJsonBean.groupmembers = new ArrayList<>();

        // 添加新的分组
        this.group.add(groupJsonBean);

        // Any member list the caller put on the bean was replaced with an empty one above, so a
        // new group always starts without members.
        triggerEvent();
    }

    /**
     * Builds a new event for each change; subscribers decide how to reload.
     */
    private void triggerEvent() {
        FriendGroupEvent friendGroupEvent = new FriendGroupEvent();
        friendGroupEvent.event = FriendGroupEvent.Event.REFRESH;
        EventBus.getDefault().post(friendGroupEvent);
    }

    /**
     * 判断是否是好友
     */
    public boolean isFriend(String userId) {
        // The logged-in uid is read with a null context, so it comes from the cache or from
        // already-initialised preferences. When neither is available it is "", and any non-empty
        // id is then checked against the groups.
        if (!userId.equals(LoginManager.getInstance().getLoginUid(null))) {
            for (FG_GroupJsonBean data : this.group) {
                for (FG_FriendJsonBean friend : data.groupmembers) {
                    if (friend.getUserid().equals(userId)) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
