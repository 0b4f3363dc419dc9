/*
 * Backend stand-in, friends area: each user's friends and the remark names the user gave others. The friend
 * list (/api/v3/user/friend/list, com.im.entity.EnResultFriends) holds one group, "好友", with the friends;
 * remark names are set by /ModifyUserName and read by /GetUsersName.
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

    static void register() {
        Backend.on("/api/v3/user/friend/list", c -> {
            if (c.me() == null) {
                return Backend.fail("401", "登录状态异常");
            }
            List<Object> members = new ArrayList<>();
            for (String id : friends(c.uid())) {
                Map<String, Object> f = Backend.user(id);
                members.add(Backend.map("userid", id, "gender", f.get("sex"), "portrait", f.get("avatar"),
                        "markname", remarks(c.uid()).get(id), "realname", f.get("nick")));
            }
            List<Object> groups = new ArrayList<>();
            groups.add(Backend.map("groupid", "friend", "groupname", "好友", "groupmembers", members));
            return Backend.ok("", "friendgroups", groups);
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
