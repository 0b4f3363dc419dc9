/*
 * Backend stand-in, families (家族): a family is created by a user, its owner (族长), with a name, an intro and
 * an avatar; its id is also the id of its IM group. Lists: all families by time or by member count
 * (/api/v3/family/list, com.im.entity.EnResultFamily), a user's families (/api/v3/family/myList, and the RPC
 * /GetMyFamilyList), search by name or id (/SearchFamily) and a family's details with its members
 * (/GetFamilyInfo). A user asks to join (/family/apply: a "family_apply" notice to the owner, decided by
 * /family/review) or is invited by a member (/family/invite: a "family_invite" notice, decided by
 * /family/reviewInvite); agreeing is "4", refusing "3". A member leaves (/family/quit), the owner removes a
 * member (/family/kick) or the family (/family/dismiss) and edits its name and intro (/ModifyFamilyInfo); each
 * member has a nickname in the family (/ModifyFamilyPersonInfo). A new member joins the IM group.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.IMStore;

final class FamilyApi {
    /** family id -> family (id, name, intro, avatar, owner, created, members: uid -> nickname in the family) */
    static final Map<String, Map<String, Object>> families = new LinkedHashMap<>();
    /** family ids start apart from the users' ids */
    private static int lastId = 60000;

    static void register() {
        Backend.on("/api/v3/family/create", c -> {
            if (c.me() == null) {
                return Backend.fail("401", "登录状态异常");
            }
            if (c.p("name").isEmpty()) {
                return Backend.fail("400", "家族名称不能为空");
            }
            for (Map<String, Object> f : families.values()) {
                if (f.get("name").equals(c.p("name"))) {
                    return Backend.fail("400", "该家族名称已存在");
                }
            }
            String id = String.valueOf(++lastId);
            families.put(id, Backend.map("id", id, "name", c.p("name"), "intro", c.p("intro"), "avatar",
                    c.p("avatar"), "owner", c.uid(), "created", (int) (System.currentTimeMillis() / 1000),
                    "members", new LinkedHashMap<String, String>()));
            join(families.get(id), c.uid());
            return Backend.ok("创建成功", "id", id);
        });
        Backend.on("/api/v3/family/list", c -> {
            List<Map<String, Object>> all = new ArrayList<>(families.values());
            Collections.reverse(all);
            if (c.p("type").equals("count")) {
                Collections.sort(all, BY_COUNT);
            }
            List<Object> page = new ArrayList<>();
            int from = number(c.p("index"));
            int n = c.p("count").isEmpty() ? 50 : number(c.p("count"));
            for (int i = from; i < all.size() && i < from + n; i++) {
                page.add(info(all.get(i), c.uid()));
            }
            return Backend.ok("", "famliylist", page);
        });
        Backend.on("/api/v3/family/myList", c -> Backend.ok("", "famliylist", mine(c.p("uid"), c.uid())));
        Backend.on("/GetMyFamilyList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : families.values()) {
                if (members(f).containsKey(c.uid())) {
                    list.add(Backend.map("id", f.get("id"), "name", f.get("name"), "portrait", f.get("avatar")));
                }
            }
            return Backend.rpc(true, "", "familylist", list);
        });
        Backend.on("/SearchFamily", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : families.values()) {
                if (!c.p("cond").isEmpty() && (f.get("name").toString().contains(c.p("cond"))
                        || f.get("id").equals(c.p("cond")))) {
                    list.add(Backend.map("id", f.get("id"), "name", f.get("name"), "portrait", f.get("avatar"),
                            "intro", f.get("intro"), "ismember", members(f).containsKey(c.uid()) ? "1" : "0"));
                }
            }
            return Backend.rpc(true, "", "familylist", list);
        });
        Backend.on("/GetFamilyInfo", c -> {
            Map<String, Object> f = families.get(c.p("familyid"));
            if (f == null) {
                return Backend.rpc(false, "家族不存在");
            }
            Map<String, String> members = members(f);
            String owner = (String) f.get("owner");
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> m : members.entrySet()) {
                Map<String, Object> u = Backend.user(m.getKey());
                list.add(Backend.map("id", m.getKey(), "title", m.getKey().equals(owner) ? "族长" : "成员",
                        "nickname", m.getValue().isEmpty() ? u.get("nick") : m.getValue(), "portrait", u.get("avatar")));
            }
            List<Map<String, Object>> ranked = new ArrayList<>(families.values());
            Collections.sort(ranked, BY_COUNT);
            String mine = members.get(c.uid());
            return Backend.rpc(true, "", "familyinfo", Backend.map("id", f.get("id"), "name", f.get("name"),
                    "intro", f.get("intro"), "portrait", f.get("avatar"), "isvip", "0",
                    "nickname", mine == null ? "" : mine, "ownerid", owner, "ownername", members.get(owner),
                    "ownernickname", Backend.user(owner).get("nick"), "rank", String.valueOf(ranked.indexOf(f) + 1),
                    "creattime", String.valueOf(f.get("created")), "members", list));
        });
        Backend.on("/api/v3/family/apply", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (c.me() == null || f == null) {
                return Backend.fail("404", "家族不存在");
            }
            if (members(f).containsKey(c.uid())) {
                return Backend.fail("400", "你已经是家族成员了");
            }
            if (pending((String) f.get("owner"), "family_apply", c.uid(), c.p("id")) == null) {
                NoticeApi.add((String) f.get("owner"), "family_apply", c.me(), "familyId", f.get("id"),
                        "familyName", f.get("name"));
            }
            return Backend.ok("申请已发送");
        });
        Backend.on("/api/v3/family/review", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (f == null) {
                return Backend.fail("404", "家族不存在");
            }
            if (!f.get("owner").equals(c.uid())) {
                return Backend.fail("403", "只有族长可以审核");
            }
            Map<String, Object> n = pending(c.uid(), "family_apply", c.p("uid"), c.p("id"));
            return decide(n, c.p("operate"), f, c.p("uid"));
        });
        Backend.on("/api/v3/family/invite", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (c.me() == null || f == null || !members(f).containsKey(c.uid())) {
                return Backend.fail("404", "家族不存在");
            }
            for (String uid : c.p("uids").split(",")) {
                if (Backend.user(uid) != null && !members(f).containsKey(uid)
                        && pending(uid, "family_invite", c.uid(), c.p("id")) == null) {
                    NoticeApi.add(uid, "family_invite", c.me(), "familyId", f.get("id"), "familyName",
                            f.get("name"), "ownerInvite", f.get("owner").equals(c.uid()) ? 1 : 0);
                }
            }
            return Backend.ok("邀请已发送");
        });
        Backend.on("/api/v3/family/reviewInvite", c -> {
            Map<String, Object> n = NoticeApi.find(c.uid(), c.p("recordId"), "family_invite");
            Map<String, Object> f = families.get(c.p("id"));
            if (f == null) {
                return Backend.fail("404", "家族不存在");
            }
            return decide(n, c.p("operate"), f, c.uid());
        });
        Backend.on("/api/v3/family/kick", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (f == null || !f.get("owner").equals(c.uid())) {
                return Backend.fail("403", "只有族长可以移出成员");
            }
            if (c.p("uid").equals(c.uid()) || members(f).remove(c.p("uid")) == null) {
                return Backend.fail("400", "该用户不是家族成员");
            }
            IMStore.leave(c.p("id"), c.p("uid"));
            return Backend.ok("");
        });
        Backend.on("/api/v3/family/quit", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (f == null || !members(f).containsKey(c.uid())) {
                return Backend.fail("400", "你不是该家族成员");
            }
            if (f.get("owner").equals(c.uid())) {
                return Backend.fail("400", "族长不能退出家族");
            }
            members(f).remove(c.uid());
            IMStore.leave(c.p("id"), c.uid());
            return Backend.ok("已退出家族");
        });
        Backend.on("/api/v3/family/dismiss", c -> {
            Map<String, Object> f = families.get(c.p("id"));
            if (f == null || !f.get("owner").equals(c.uid())) {
                return Backend.fail("403", "只有族长可以解散家族");
            }
            for (String uid : members(f).keySet()) {
                IMStore.leave(c.p("id"), uid);
            }
            families.remove(c.p("id"));
            return Backend.ok("已解散家族");
        });
        Backend.on("/ModifyFamilyInfo", c -> {
            Map<String, Object> f = families.get(c.p("familyid"));
            if (f == null || !f.get("owner").equals(c.uid())) {
                return Backend.rpc(false, "只有族长可以修改家族资料");
            }
            String[][] fields = {{"familyname", "name"}, {"familyintro", "intro"}, {"portrait", "avatar"}};
            for (String[] field : fields) {
                if (!c.p(field[0]).isEmpty()) {
                    f.put(field[1], c.p(field[0]));
                }
            }
            return Backend.rpc(true, "修改成功");
        });
        Backend.on("/ModifyFamilyPersonInfo", c -> {
            Map<String, Object> f = families.get(c.p("groupid"));
            if (f == null || !members(f).containsKey(c.uid())) {
                return Backend.rpc(false, "你不是该家族成员");
            }
            members(f).put(c.uid(), c.p("nickname"));
            return Backend.rpc(true, "修改成功");
        });
    }

    private static final Comparator<Map<String, Object>> BY_COUNT = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> a, Map<String, Object> b) {
            return members(b).size() - members(a).size();
        }
    };

    /** Decides a pending application or invitation n of user uid to family f. */
    private static Object decide(Map<String, Object> n, String operate, Map<String, Object> f, String uid) {
        if (n == null) {
            return Backend.fail("404", "申请不存在");
        }
        if (!n.get("status").equals("2")) {
            return Backend.fail("400", "该申请已处理");
        }
        if (!operate.equals("4") && !operate.equals("3")) {
            return Backend.fail("400", "操作错误");
        }
        n.put("status", operate);
        if (operate.equals("4")) {
            join(f, uid);
        }
        return Backend.ok("");
    }

    private static void join(Map<String, Object> f, String uid) {
        members(f).put(uid, "");
        IMStore.join((String) f.get("id"), uid);
    }

    /** The pending notice of type to user to from user from about family id, or null. */
    private static Map<String, Object> pending(String to, String type, String from, String id) {
        Map<String, Object> n = NoticeApi.pending(to, type, from);
        return n != null && n.get("familyId").equals(id) ? n : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> members(Map<String, Object> f) {
        return (Map<String, String>) f.get("members");
    }

    /** The families user uid is in, as EnResultFamily.FamilyInfo for the viewer. */
    private static List<Object> mine(String uid, String viewer) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : families.values()) {
            if (members(f).containsKey(uid)) {
                list.add(info(f, viewer));
            }
        }
        return list;
    }

    /** EnResultFamily.FamilyInfo of family f for the viewer. */
    private static Map<String, Object> info(Map<String, Object> f, String viewer) {
        return Backend.map("id", f.get("id"), "name", f.get("name"), "creatorid", f.get("owner"),
                "nick", Backend.user((String) f.get("owner")).get("nick"), "intro", f.get("intro"),
                "avatar", f.get("avatar"),
                "inFamily", members(f).containsKey(viewer) ? "1" : "0", "created", f.get("created"),
                "count", members(f).size());
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private FamilyApi() {
    }
}
