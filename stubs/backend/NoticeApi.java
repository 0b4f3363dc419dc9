/*
 * Backend stand-in, requests between users and their notices: friend requests (/api/v3/user/friend/add) and
 * master (拜师) requests (/api/v3/user/master/add) go as notices (keys as com.velrorix.DB.entity.ApplyEntity,
 * listed by /api/v3/notify/list from TabsApi.notices) to the user asked, who agrees ("4") or refuses ("3") by
 * /api/v3/user/friend/review and /api/v3/user/master/review; a pending notice has status "2". A friendship is
 * kept in FriendApi.friends, a master relation here (one master a user; the first to agree). /friend/del ends
 * the friendship and the relation ("all") or the relation alone ("only"); /notify/delete drops a notice;
 * /drama/review refuses a story invitation. Other areas make their notices by add().
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NoticeApi {
    /** apprentice uid -> master uid */
    private static final Map<String, String> masters = new HashMap<>();
    /** notice ids start apart from the role applications' (MeApi): the app finds a notice by its id alone */
    private static long lastId = 100000;

    static void register() {
        Backend.on("/api/v3/user/friend/add", c -> {
            Map<String, Object> me = c.me();
            String to = c.p("uid");
            if (me == null || Backend.user(to) == null || to.equals(c.uid())) {
                return Backend.fail("400", "用户不存在");
            }
            if (FriendApi.friends(c.uid()).contains(to)) {
                return Backend.fail("400", "你们已经是好友了");
            }
            if (pending(to, "friend", c.uid()) == null) {
                add(to, "friend", me, "content", c.p("content"));
            }
            return Backend.ok("好友申请已发送");
        });
        Backend.on("/api/v3/user/master/add", c -> {
            Map<String, Object> me = c.me();
            String to = c.p("uid");
            if (me == null || Backend.user(to) == null || to.equals(c.uid())) {
                return Backend.fail("400", "用户不存在");
            }
            if (masters.containsKey(c.uid())) {
                return Backend.fail("400", "你已经有师父了");
            }
            if (pending(to, "master", c.uid()) == null) {
                add(to, "master", me);
            }
            return Backend.ok("拜师申请已发送");
        });
        Backend.on("/api/v3/user/friend/review", c -> {
            Map<String, Object> n = review(c, "friend");
            if (n.get("result") != null) {
                return n;
            }
            if (c.p("operate").equals("4")) {
                FriendApi.friends(c.uid()).add((String) n.get("uid"));
                FriendApi.friends((String) n.get("uid")).add(c.uid());
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/user/master/review", c -> {
            Map<String, Object> n = find(c.uid(), c.p("id"), "master");
            if (n != null && c.p("operate").equals("4") && masters.containsKey(n.get("uid"))) {
                return Backend.fail("400", "对方已经有师父了");
            }
            n = review(c, "master");
            if (n.get("result") != null) {
                return n;
            }
            if (c.p("operate").equals("4")) {
                masters.put((String) n.get("uid"), c.uid());
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/user/friend/del", c -> {
            String other = c.p("uid");
            if (c.me() == null || Backend.user(other) == null) {
                return Backend.fail("400", "用户不存在");
            }
            boolean related = other.equals(masters.get(c.uid())) || c.uid().equals(masters.get(other));
            if (c.p("type").equals("only") && !related) {
                return Backend.fail("400", "你们不是师徒关系");
            }
            masters.remove(c.uid(), other);
            masters.remove(other, c.uid());
            if (c.p("type").equals("all")) {
                FriendApi.friends(c.uid()).remove(other);
                FriendApi.friends(other).remove(c.uid());
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/notify/delete", c -> {
            List<Map<String, Object>> list = TabsApi.notices.get(c.uid());
            if (list == null || !list.remove(find(c.uid(), c.p("id"), c.p("type")))) {
                return Backend.fail("404", "消息不存在");
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/drama/review", c -> {
            Map<String, Object> n = find(c.uid(), c.p("id"), "drama_invite");
            if (n == null) {
                return Backend.fail("404", "邀请不存在");
            }
            n.put("status", c.p("operate"));
            return Backend.ok("");
        });
    }

    /**
     * A new pending notice of type to user to, from user from (the applicant or inviter), with the given keys
     * (familyId, dramaId...) over the empty defaults; returns it.
     */
    static Map<String, Object> add(String to, String type, Map<String, Object> from, Object... kv) {
        Map<String, Object> n = Backend.map("id", ++lastId, "type", type, "status", "2", "uid", from.get("id"),
                "nick", from.get("nick"), "avatar", from.get("avatar"), "sex", from.get("sex"), "dramaName", "",
                "dramaId", "", "role", "", "category", "", "familyId", "", "familyName", "",
                "time", (int) (System.currentTimeMillis() / 1000), "ownerInvite", 0);
        Backend.put(n, kv);
        List<Map<String, Object>> list = TabsApi.notices.get(to);
        if (list == null) {
            list = new ArrayList<>();
            TabsApi.notices.put(to, list);
        }
        list.add(0, n);
        return n;
    }

    /** The notice of user uid with this id (and type), or null. */
    static Map<String, Object> find(String uid, String id, String type) {
        List<Map<String, Object>> list = TabsApi.notices.get(uid);
        if (list != null) {
            for (Map<String, Object> n : list) {
                if (String.valueOf(n.get("id")).equals(id) && n.get("type").equals(type)) {
                    return n;
                }
            }
        }
        return null;
    }

    /** The pending notice of type to user to from user from, or null. */
    static Map<String, Object> pending(String to, String type, String from) {
        List<Map<String, Object>> list = TabsApi.notices.get(to);
        if (list != null) {
            for (Map<String, Object> n : list) {
                if (n.get("type").equals(type) && n.get("uid").equals(from) && n.get("status").equals("2")) {
                    return n;
                }
            }
        }
        return null;
    }

    /** The pending notice the call decides (operate "4" agree, "3" refuse), with its status set; else a failure. */
    private static Map<String, Object> review(Backend.Call c, String type) {
        Map<String, Object> n = find(c.uid(), c.p("id"), type);
        if (n == null) {
            return Backend.fail("404", "申请不存在");
        }
        if (!n.get("status").equals("2")) {
            return Backend.fail("400", "该申请已处理");
        }
        if (!c.p("operate").equals("4") && !c.p("operate").equals("3")) {
            return Backend.fail("400", "操作错误");
        }
        n.put("status", c.p("operate"));
        return n;
    }

    /**
     * The master relation of user id as user viewer sees it, as HomeInfo.PersoninfoEntity reads it:
     * addMasterStatus "2" related ("0" none, "1" viewer asked), masterOrApprentice "master" when id is the
     * viewer's master.
     */
    static Map<String, Object> masterStatus(String id, String viewer) {
        boolean isMaster = id.equals(masters.get(viewer));
        String status = isMaster || viewer.equals(masters.get(id)) ? "2" : pending(id, "master", viewer) != null ? "1"
                : "0";
        return Backend.map("addMasterStatus", status, "masterOrApprentice", isMaster ? "master" : "apprentice");
    }

    private NoticeApi() {
    }
}
