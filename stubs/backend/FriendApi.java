/*
 * Backend stand-in, friends area: each user's friends and the remark names the user gave others. The friend
 * list (/api/v3/user/friend/list, com.im.entity.EnResultFriends) holds the user's friend groups, first the
 * default one, "好友" (id "friend"), which a friend is in until moved; a user adds (groupid and groupname of
 * the new group in the reply), renames, deletes (its friends go back to the default) groups and moves a friend
 * to a group by /api/v3/user/friend/group/add, rename, delete and move; the RPC /GetFriendList (FriendsJsonBean)
 * gives the same friends by group. Remark names are set by /ModifyUserName and read by /GetUsersName.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FriendApi {
    private static final Map<String, Set<String>> friends = new HashMap<>();
    /** uid -> (other uid -> remark name) */
    private static final Map<String, Map<String, String>> remarks = new HashMap<>();
    private static final String DEFAULT_GROUP = "friend";
    /** uid -> the user's friend groups (id -> name), the default one first */
    private static final Map<String, Map<String, String>> groups = new HashMap<>();
    /** uid -> (friend uid -> the id of the group the friend was moved to) */
    private static final Map<String, Map<String, String>> groupOf = new HashMap<>();
    private static int lastGroup = 0;

    static void register() {
        Backend.on("/api/v3/user/friend/list", c -> {
            if (c.me() == null) {
                return Backend.fail("401", "登录状态异常");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> g : groups(c.uid()).entrySet()) {
                List<Object> members = new ArrayList<>();
                for (String id : friends(c.uid())) {
                    if (g.getKey().equals(groupOf(c.uid(), id))) {
                        Map<String, Object> f = Backend.user(id);
                        members.add(Backend.map("userid", id, "gender", f.get("sex"), "portrait", f.get("avatar"),
                                "markname", remarks(c.uid()).get(id), "realname", f.get("nick")));
                    }
                }
                list.add(Backend.map("groupid", g.getKey(), "groupname", g.getValue(), "groupmembers", members));
            }
            return Backend.ok("", "friendgroups", list);
        });
        Backend.on("/api/v3/user/friend/group/add", c -> {
            if (c.me() == null) {
                return Backend.fail("401", "登录状态异常");
            }
            if (c.p("groupname").trim().isEmpty()) {
                return Backend.fail("400", "分组名不能为空");
            }
            if (groups(c.uid()).containsValue(c.p("groupname").trim())) {
                return Backend.fail("400", "该分组已存在");
            }
            String id = "g" + (++lastGroup);
            groups(c.uid()).put(id, c.p("groupname").trim());
            return Backend.ok("", "groupid", id, "groupname", groups(c.uid()).get(id));
        });
        Backend.on("/api/v3/user/friend/group/rename", c -> {
            if (!groups(c.uid()).containsKey(c.p("groupid"))) {
                return Backend.fail("404", "分组不存在");
            }
            if (c.p("groupname").trim().isEmpty()) {
                return Backend.fail("400", "分组名不能为空");
            }
            groups(c.uid()).put(c.p("groupid"), c.p("groupname").trim());
            return Backend.ok("");
        });
        Backend.on("/api/v3/user/friend/group/delete", c -> {
            if (c.p("groupid").equals(DEFAULT_GROUP)) {
                return Backend.fail("400", "默认分组不能删除");
            }
            if (groups(c.uid()).remove(c.p("groupid")) == null) {
                return Backend.fail("404", "分组不存在");
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/user/friend/group/move", c -> {
            if (!friends(c.uid()).contains(c.p("uid"))) {
                return Backend.fail("400", "对方不是你的好友");
            }
            if (!groups(c.uid()).containsKey(c.p("groupid"))) {
                return Backend.fail("404", "分组不存在");
            }
            groupOf.get(c.uid()).put(c.p("uid"), c.p("groupid"));
            return Backend.ok("");
        });
        Backend.on("/GetFriendList", c -> {
            List<Object> list = new ArrayList<>();
            for (String g : groups(c.uid()).keySet()) {
                List<Object> members = new ArrayList<>();
                for (String id : friends(c.uid())) {
                    if (g.equals(groupOf(c.uid(), id))) {
                        Map<String, Object> f = Backend.user(id);
                        members.add(Backend.map("id", id, "name", f.get("nick"), "portrait", f.get("avatar"),
                                "gender", String.valueOf(f.get("sex"))));
                    }
                }
                list.add(Backend.map("friends", members));
            }
            return Backend.rpc(true, "", "groups", list);
        });
        Backend.on("/GetUsersName", c -> {
            List<Object> users = new ArrayList<>();
            for (Map.Entry<String, String> e : remarks(c.uid()).entrySet()) {
                users.add(Backend.map("userid", e.getKey(), "nickname", e.getValue()));
            }
            return Backend.rpc(true, "", "users", users);
        });
        Backend.on("/ModifyUserName", c -> {
            if (c.me() == null || Backend.user(c.p("personid")) == null) {
                return Backend.rpc(false, "用户不存在");
            }
            remarks(c.uid()).put(c.p("personid"), c.p("personnick"));
            return Backend.rpc(true, "修改成功");
        });
    }

    /** The ids of the user's friends (to be filled by the friend requests area). */
    static Set<String> friends(String uid) {
        Set<String> set = friends.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            friends.put(uid, set);
        }
        return set;
    }

    private static Map<String, String> groups(String uid) {
        Map<String, String> map = groups.get(uid);
        if (map == null) {
            map = new LinkedHashMap<>();
            map.put(DEFAULT_GROUP, "好友");
            groups.put(uid, map);
            groupOf.put(uid, new HashMap<String, String>());
        }
        return map;
    }

    /** The group friend id is in for user uid: the one moved to while it exists, else the default. */
    private static String groupOf(String uid, String id) {
        Map<String, String> own = groups(uid);
        String g = groupOf.get(uid).get(id);
        return g != null && own.containsKey(g) ? g : DEFAULT_GROUP;
    }

    private static Map<String, String> remarks(String uid) {
        Map<String, String> map = remarks.get(uid);
        if (map == null) {
            map = new LinkedHashMap<>();
            remarks.put(uid, map);
        }
        return map;
    }

    private FriendApi() {
    }
}
