/*
 * Backend stand-in, stories area: the stories (剧) and what hangs on them.
 * - newStory makes a story (the app's create screens are React Native, whose JS is not in the tree, so tests
 *   and a start seed stories through it). Its list entry goes into TabsApi.stories (type "0"); here it gets its
 *   rule, read permission, main roles, main plot scenes, groups, members and the groups' announcements. Its
 *   play group is the IM group with the story's id; the chat group's id only tags the chat page's messages (they
 *   go to the same IM group); groups added by /AddGroupToStory keep the ids they come with.
 * - The outline (/GetStoryInfo; /ModifyStory type 1 intro, 2 rule, 3 cover, 4 title, also for self-stories, whose
 *   text is their intro and whose details /GetSelfStoryDetail gives;
 *   /SetGroupPerssion; roles /GetStoryRoles, /CreateStoryRole, /ModifyStoryRole, /DeleteRole; scenes
 *   /CreateStoryScene, /ModifyStoryScene; /AddGroupToStory; /DeleteStory) is changed by its owner only.
 * - A member holds a role (roleid; the role's title as roletype; the name he plays under as roletitle) or none
 *   (a follower, 关注人). One joins by following (/api/v3/drama/collect, an agreed invitation), by a role
 *   application (/api/v3/drama/role/apply, kept as an application of MeApi, whose review agrees to it; one made
 *   on a pending invitation, eventId, is agreed at once) or, the owner, by setting his own role
 *   (/SettingRoleInStory); each joins the play group at the IM stand-in. /api/v3/drama/kick and
 *   /api/v3/drama/quit remove one; invitations (/api/v3/drama/inviteJoinDrama) are NoticeApi notices. A
 *   member's role card (皮表: /api/v3/drama/role/getRoleInDrama; /updateRoleInDrama by a member with a role) is
 *   his person info's property, character, appearance, favourite and other.
 * - The history (/api/v3/drama/history/list: isplay 1 the play page's "text" messages, 2 the chat page's "chat"
 *   ones) and the transcript (/api/v3/drama/read: the play messages numbered from 1; closed to non-members
 *   while the read permission is "0") are the messages of the owner's copy at the IM stand-in.
 * - Announcements (公告) per group id: /GetStoryGroupBoard (those newer than latesttime, newest first) and
 *   /AddStoryGroupBoard (by the owner).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.IMGroupHistory;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StoryApi {
    private static final Map<String, Drama> dramas = new LinkedHashMap<>();
    /** chat group or added group id -> story id */
    private static final Map<String, String> groupStory = new HashMap<>();
    /** group id -> its announcements, oldest first */
    private static final Map<String, List<Map<String, Object>>> boards = new HashMap<>();
    /** MeApi application id -> story id, applicant, role id, name, while it waits */
    private static final Map<Long, String[]> pending = new LinkedHashMap<>();
    /** a member's role card (皮表): the keys of his person info, each with its name */
    private static final String[] NATURES = {"property", "属性", "character", "性格", "appearance", "外貌",
            "favourite", "喜好", "other", "其他特点"};
    private static int lastStory = 5000;
    private static int lastId = 800000;

    private static final class Drama {
        final String id;
        final String chatId = String.valueOf(++lastId);
        String rule = "";
        String permission = "1";
        final List<Map<String, Object>> roles = new ArrayList<>();
        final List<Map<String, Object>> scenes = new ArrayList<>();
        final List<Map<String, Object>> groups = new ArrayList<>();
        /** uid -> roleid, roletype, roletitle, speak, personinfo */
        final Map<String, Map<String, Object>> members = new LinkedHashMap<>();

        Drama(String id) {
            this.id = id;
        }

        Map<String, Object> base() {
            return TabsApi.stories.get(id);
        }

        String creator() {
            return (String) base().get("creatorid");
        }

        boolean hasRole(String uid) {
            Map<String, Object> m = members.get(uid);
            return m != null && !"".equals(m.get("roleid"));
        }
    }

    /** A story of creator with its play group (the owner in it) and chat group; returns its id. */
    public static String newStory(String creator, String title, String intro, String category) {
        synchronized (Backend.class) {
            String id = String.valueOf(++lastStory);
            TabsApi.stories.put(id, Backend.map("storyid", id, "type", "0", "title", title, "intro", intro,
                    "category", category, "storyimg", "", "creatorid", creator, "createtime", now(),
                    "updatetime", "", "wordcounts", "0", "commentnum", "0", "groupid", id,
                    "praisers", new LinkedHashSet<String>()));
            Drama d = new Drama(id);
            d.groups.add(Backend.map("groupid", id, "title", title, "intro", intro, "isplay", "1"));
            dramas.put(id, d);
            groupStory.put(d.chatId, id);
            join(d, creator);
            return id;
        }
    }

    static void register() {
        Backend.on("/GetStoryInfo", c -> {
            Drama d = drama(c.p("storyid").isEmpty() ? c.p("id") : c.p("storyid"));
            if (d == null) {
                return Backend.rpc(false, "剧不存在");
            }
            Map<String, Object> s = d.base();
            Set<?> praisers = (Set<?>) s.get("praisers");
            String relation = d.creator().equals(c.uid()) ? "owner" : d.members.containsKey(c.uid()) ? "member" : "none";
            return Backend.rpc(true, "", "id", d.id, "title", s.get("title"), "intro", s.get("intro"), "rule", d.rule,
                    "category", s.get("category"), "storyimg", s.get("storyimg"), "portrait", user(d.creator(), "avatar"),
                    "creatorid", d.creator(), "creatorname", user(d.creator(), "nick"), "createtime", s.get("createtime"),
                    "updatetime", s.get("updatetime"), "wordcount", s.get("wordcounts"),
                    "praisenum", String.valueOf(praisers.size()), "ispraisedbyuser", praisers.contains(c.uid()) ? "1" : "0",
                    "isCollectedByUser", marked(s, "collectors", c.uid()), "readautority", d.permission, "relation", relation, "scenes", d.scenes, "roles", d.roles,
                    "groups", d.groups);
        });
        Backend.on("/GetSelfStoryDetail", c -> {
            Map<String, Object> s = TabsApi.stories.get(c.p("storyid"));
            if (s == null || !"1".equals(s.get("type"))) {
                return Backend.rpc(false, "自戏不存在", "detatils", Backend.map("id", ""));
            }
            String creator = (String) s.get("creatorid");
            Object group = s.get("groupid");
            return Backend.rpc(true, "", "detatils", Backend.map("id", s.get("storyid"), "title", s.get("title"),
                    "content", s.get("intro"), "createtime", s.get("createtime"), "creatorid", creator,
                    "creatorname", user(creator, "nick"), "portrait", user(creator, "avatar"),
                    "storyimg", s.get("storyimg"), "commentgroupid", group == null || "".equals(group) ? "0" : group,
                    "praisenum", String.valueOf(((Set<?>) s.get("praisers")).size()),
                    "ispraisedbyuser", marked(s, "praisers", c.uid()), "isCollectedByUser", marked(s, "collectors", c.uid()),
                    "wordcount", s.get("wordcounts")));
        });
        Backend.on("/ModifyStory", c -> {
            Map<String, Object> s = TabsApi.stories.get(c.p("storyid"));
            Drama d = dramas.get(c.p("storyid"));
            String[] keys = {"", "intro", "rule", "storyimg", "title"};
            int type = "1234".indexOf(c.p("type")) + 1;
            if (s == null || !s.get("creatorid").equals(c.uid()) || c.p("type").length() != 1 || type == 0
                    || (type == 2 && d == null)) {
                return Backend.rpc(false, "修改失败");
            }
            if (type == 2) {
                d.rule = c.p("content");
            } else {
                s.put(keys[type], c.p("content"));
            }
            s.put("updatetime", now());
            return Backend.rpc(true, "修改成功");
        });
        Backend.on("/SetGroupPerssion", c -> {
            Drama d = owned(c, c.p("storyid"));
            if (d == null) {
                return Backend.rpc(false, "修改失败");
            }
            d.permission = c.p("permission").equals("0") ? "0" : "1";
            return Backend.rpc(true, "修改成功");
        });
        Backend.on("/DeleteStory", c -> {
            Map<String, Object> s = TabsApi.stories.get(c.p("storyid"));
            if (s == null || !s.get("creatorid").equals(c.uid())) {
                return Backend.rpc(false, "只有作者才能删除");
            }
            TabsApi.stories.remove(c.p("storyid"));
            dramas.remove(c.p("storyid"));
            return Backend.rpc(true, "删除成功");
        });

        Backend.on("/GetStoryRoles", c -> {
            Drama d = drama(c.p("storyid"));
            return d == null ? Backend.rpc(false, "剧不存在")
                    : Backend.rpc(true, "", "id", d.id, "title", d.base().get("title"), "roles", d.roles);
        });
        Backend.on("/CreateStoryRole", c -> {
            Drama d = owned(c, c.p("storyid"));
            if (d == null || c.p("title").isEmpty()) {
                return Backend.rpc(false, "添加失败");
            }
            Map<String, Object> role = Backend.map("id", String.valueOf(++lastId));
            d.roles.add(role);
            return Backend.rpc(true, "添加成功", "roleid", setRole(role, c));
        });
        Backend.on("/ModifyStoryRole", c -> {
            Drama d = owned(c, c.p("storyid"));
            Map<String, Object> role = d == null ? null : find(d.roles, c.p("roleid"));
            if (role == null || c.p("title").isEmpty()) {
                return Backend.rpc(false, "修改失败");
            }
            return Backend.rpc(true, "修改成功", "roleid", setRole(role, c));
        });
        Backend.on("/DeleteRole", c -> {
            for (Drama d : dramas.values()) {
                Map<String, Object> role = find(d.roles, c.p("roleid"));
                if (role != null && d.creator().equals(c.uid())) {
                    d.roles.remove(role);
                    return Backend.rpc(true, "删除成功");
                }
            }
            return Backend.rpc(false, "角色不存在");
        });
        Backend.on("/CreateStoryScene", c -> {
            Drama d = owned(c, c.p("storyid"));
            if (d == null || c.p("content").isEmpty()) {
                return Backend.rpc(false, "添加失败");
            }
            d.scenes.add(Backend.map("id", String.valueOf(++lastId), "title", c.p("title"), "intro", c.p("content")));
            return Backend.rpc(true, "添加成功");
        });
        Backend.on("/ModifyStoryScene", c -> {
            Drama d = owned(c, c.p("storyid"));
            Map<String, Object> scene = d == null ? null : find(d.scenes, c.p("sceneid"));
            if (scene == null || c.p("content").isEmpty()) {
                return Backend.rpc(false, "修改失败");
            }
            Backend.put(scene, "title", c.p("title"), "intro", c.p("content"));
            return Backend.rpc(true, "修改成功");
        });
        Backend.on("/AddGroupToStory", c -> {
            Drama d = owned(c, c.p("storyid"));
            if (d == null || c.p("groupid").isEmpty() || groupStory.containsKey(c.p("groupid"))) {
                return Backend.rpc(false, "创建失败");
            }
            d.groups.add(Backend.map("groupid", c.p("groupid"), "title", c.p("title"), "intro", c.p("intro"),
                    "isplay", c.p("isplay")));
            groupStory.put(c.p("groupid"), d.id);
            return Backend.rpc(true, "创建成功");
        });

        Backend.on("/GetStoryGroupInfo_v2", c -> {
            Drama d = drama(c.p("storyId"));
            if (d == null) {
                return Backend.rpc(false, "剧不存在");
            }
            List<Object> cast = new ArrayList<>();
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> m : d.members.values()) {
                Map<String, Object> e = Backend.map("id", m.get("uid"), "roleName", m.get("roletitle"),
                        "title", m.get("roletype"), "portrait", user((String) m.get("uid"), "avatar"));
                all.add(e);
                if (!"".equals(m.get("roleid"))) {
                    cast.add(e);
                }
            }
            return Backend.rpc(true, "", "title", d.base().get("title"), "groupInfo", Arrays.asList(
                    Backend.map("groupId", d.id, "groupType", "1", "members", cast),
                    Backend.map("groupId", d.chatId, "groupType", "2", "members", all)));
        });
        Backend.on("/api/v3/drama/group/info", c -> {
            Drama d = drama(c.p("dramaid"));
            if (d == null) {
                return Backend.fail("404", "剧不存在");
            }
            String judge = "";
            for (Map<String, Object> g : d.groups) {
                if ("0".equals(g.get("isplay")) && judge.isEmpty()) {
                    judge = (String) g.get("groupid");
                }
            }
            List<Object> members = new ArrayList<>();
            for (String uid : d.members.keySet()) {
                members.add(Backend.map("id", uid, "nickname", user(uid, "nick"), "portrait", user(uid, "avatar")));
            }
            return Backend.ok("", "groupInfo", Backend.map("id", d.id, "name", d.base().get("title"),
                    "intro", d.base().get("intro"), "ownerid", d.creator(), "ownernickname", user(d.creator(), "nick"),
                    "judgegroupid", judge, "isplay", "1", "members", members));
        });
        Backend.on("/api/v3/group/members", c -> {
            Drama d = c.p("dramaId").isEmpty() ? byGroup(c.p("groupId")) : drama(c.p("dramaId"));
            if (d == null) {
                return Backend.fail("404", "群不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : d.members.values()) {
                String uid = (String) m.get("uid");
                list.add(Backend.map("uid", uid, "nick", user(uid, "nick"), "avatar", user(uid, "avatar"),
                        "roletype", m.get("roletype")));
            }
            return Backend.ok("", "creator", d.creator(), "list", list);
        });
        Backend.on("/SetSpeak", c -> {
            Drama d = owned(c, c.p("storyId"));
            if (d == null) {
                return Backend.rpc(false, "设置失败");
            }
            for (String uid : c.p("ids").split(",")) {
                if (d.members.containsKey(uid)) {
                    d.members.get(uid).put("speak", c.p("speak"));
                }
            }
            return Backend.rpc(true, "设置成功");
        });
        Backend.on("/api/v3/drama/checkUserInDrama", c -> {
            Drama d = drama(c.p("dramaid"));
            return d == null ? Backend.fail("404", "剧不存在") : Backend.ok("", "exit", !d.members.containsKey(c.uid()));
        });
        // isMember 1: a member who holds no role yet (as the author after creating), who is sent to pick one
        Backend.on("/api/v2/drama/*/role/member", c -> {
            Drama d = drama(c.seg(0));
            return d == null ? Backend.fail("404", "剧不存在")
                    : Backend.map("isMember", d.members.containsKey(c.uid()) && !d.hasRole(c.uid()) ? 1 : 0);
        });
        Backend.on("/api/v3/drama/role/get", c -> {
            Drama d = drama(c.p("dramaid"));
            if (d == null) {
                return Backend.fail("404", "剧不存在");
            }
            Map<String, Object> m = d.members.get(c.uid());
            Map<String, Object> role = !d.hasRole(c.uid()) ? null : Backend.map("avatar", user(c.uid(), "avatar"),
                    "title", m.get("roletitle"), "type", m.get("roletype"));
            return Backend.ok("", "exist", role == null ? 0 : 1, "role", role, "creatorid", d.creator());
        });
        Backend.on("/api/v3/drama/collect", c -> {
            Drama d = drama(c.p("dramaid"));
            if (d == null || c.me() == null) {
                return Backend.fail("404", "剧不存在");
            }
            join(d, c.uid());
            return Backend.ok("");
        });
        Backend.on("/api/v3/drama/quit", c -> {
            Drama d = drama(c.p("dramaid"));
            if (d == null || d.creator().equals(c.uid())) {
                return Backend.fail("400", "作者不能退出");
            }
            d.members.remove(c.uid());
            return Backend.ok("");
        });
        Backend.on("/api/v3/drama/kick", c -> {
            Drama d = owned(c, c.p("dramaId"));
            if (d == null || d.creator().equals(c.p("uid")) || d.members.remove(c.p("uid")) == null) {
                return Backend.fail("400", "操作失败");
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/user/friend/listByDrama", c -> {
            Drama d = drama(c.p("dramaId"));
            if (d == null || c.me() == null) {
                return Backend.fail("404", "剧不存在");
            }
            List<Object> list = new ArrayList<>();
            for (String id : FriendApi.friends(c.uid())) {
                if (!d.members.containsKey(id)) {
                    list.add(Backend.map("userid", id, "realname", user(id, "nick"), "markname", "",
                            "portrait", user(id, "avatar"), "gender", user(id, "sex")));
                }
            }
            return Backend.ok("", "list", list);
        });
        Backend.on("/api/v3/drama/inviteJoinDrama", c -> {
            Drama d = byGroup(c.p("groupId"));
            if (d == null || !d.members.containsKey(c.uid())) {
                return Backend.fail("400", "邀请失败");
            }
            for (String uid : c.p("uids").split(",")) {
                if (Backend.user(uid) != null && !d.members.containsKey(uid)) {
                    NoticeApi.add(uid, "drama_invite", c.me(), "dramaName", d.base().get("title"), "dramaId", d.id,
                            "ownerInvite", d.creator().equals(c.uid()) ? 1 : 0);
                }
            }
            return Backend.ok("");
        });
        Backend.on("/api/v3/drama/role/apply", StoryApi::apply);
        Backend.on("/GetStoryPersonInfo", c -> {
            Drama d = drama(c.p("storyid"));
            Map<String, Object> m = d == null ? null : d.members.get(c.p("pid").isEmpty() ? c.uid() : c.p("pid"));
            if (m == null) {
                return Backend.rpc(false, "还不是该剧成员");
            }
            Map<String, Object> info = Backend.map("roleid", m.get("roleid"), "roletitle", m.get("roletitle"));
            info.putAll((Map<String, Object>) m.get("personinfo"));
            return Backend.rpc(true, "", "personinfo", info);
        });
        Backend.on("/api/v3/drama/role/getRoleInDrama", c -> {
            Drama d = drama(c.p("dramaId"));
            Map<String, Object> m = d == null ? null : d.members.get(c.p("uid"));
            if (m == null) {
                return Backend.fail("404", "还不是该剧成员");
            }
            List<Object> natures = new ArrayList<>();
            Map<String, Object> info = (Map<String, Object>) m.get("personinfo");
            for (int i = 0; i < NATURES.length; i += 2) {
                natures.add(Backend.map("id", NATURES[i], "name", NATURES[i + 1],
                        "value", info.get(NATURES[i]) == null ? "" : info.get(NATURES[i])));
            }
            return Backend.ok("", "isDrama", d.hasRole(c.p("uid")) ? "1" : "0", "roleid", m.get("roleid"),
                    "roletitle", m.get("roletype"), "userroleinfowithkv", natures);
        });
        Backend.on("/api/v3/drama/role/updateRoleInDrama", c -> {
            Drama d = drama(c.p("dramaId"));
            if (d == null || !d.hasRole(c.uid())) {
                return Backend.fail("400", "还没有角色");
            }
            Map<String, Object> info = (Map<String, Object>) d.members.get(c.uid()).get("personinfo");
            for (JsonElement e : JsonParser.parseString(c.p("roleNatures")).getAsJsonArray()) {
                String key = str(e.getAsJsonObject(), "id");
                if (Arrays.asList(NATURES).indexOf(key) % 2 == 0) {
                    info.put(key, str(e.getAsJsonObject(), "value"));
                }
            }
            return Backend.ok("");
        });
        Backend.on("/SettingRoleInStory", c -> {
            Drama d = drama(c.p("storyid"));
            Map<String, Object> m = d == null ? null : d.members.get(c.uid());
            Map<String, Object> role = d == null ? null : find(d.roles, c.p("roleid"));
            if (m == null || role == null) {
                return Backend.rpc(false, "请选择角色");
            }
            if (!d.creator().equals(c.uid()) && !role.get("id").equals(m.get("roleid"))) {
                return Backend.rpc(false, "角色需要申请");
            }
            giveRole(d, c.uid(), role, c.p("nickname"));
            Map<String, Object> info = (Map<String, Object>) m.get("personinfo");
            for (String key : new String[]{"nickname", "gender", "property", "character", "appearance", "favourite",
                    "other", "portrait"}) {
                info.put(key, c.p(key));
            }
            return Backend.rpc(true, "设置成功");
        });

        Backend.on("/api/v3/drama/history/list", c -> {
            Drama d = c.p("dramaId").isEmpty() ? byGroup(c.p("groupId")) : drama(c.p("dramaId"));
            if (d == null) {
                return Backend.fail("404", "群不存在");
            }
            String type = c.p("isplay").equals("1") ? "text" : c.p("isplay").equals("2") ? "chat" : null;
            List<Object> older = new ArrayList<>();
            for (Message m : IMGroupHistory.of(d.creator(), d.id)) {
                if (!c.p("msgId").isEmpty() && c.p("msgId").equals(m.getUId())) {
                    break;
                }
                JsonObject extra = extra(m);
                if (extra != null && (type == null || type.equals(str(extra, "type")))) {
                    JsonObject role = extra.has("role") ? extra.getAsJsonObject("role") : new JsonObject();
                    String uid = m.getSenderUserId();
                    older.add(Backend.map("msgId", String.valueOf(m.getMessageId()), "msgUID", m.getUId(),
                            "time", m.getSentTime() / 1000, "type", 0, "content", ((TextMessage) m.getContent()).getContent(),
                            "uid", uid, "name", str(role, "title"), "nick", user(uid, "nick"),
                            "avatar", user(uid, "avatar"), "roletype", str(role, "type")));
                }
            }
            int count = c.p("count").isEmpty() ? 30 : Integer.parseInt(c.p("count"));
            return Backend.ok("", "history", older.subList(Math.max(0, older.size() - count), older.size()));
        });
        Backend.on("/api/v3/drama/read", c -> {
            Drama d = drama(c.p("dramaId"));
            if (d == null) {
                return Backend.fail("404", "剧不存在");
            }
            if (d.permission.equals("0") && !d.members.containsKey(c.uid())) {
                return Backend.fail("403", "该剧暂未开放阅读");
            }
            List<Object> page = new ArrayList<>();
            int n = 0;
            int from = Integer.parseInt(c.p("frommsgid").isEmpty() ? "0" : c.p("frommsgid"));
            int count = Integer.parseInt(c.p("count").isEmpty() ? "10" : c.p("count"));
            for (Message m : IMGroupHistory.of(d.creator(), d.id)) {
                JsonObject extra = extra(m);
                if (extra != null && "text".equals(str(extra, "type")) && ++n > from && page.size() < count) {
                    JsonObject role = extra.has("role") ? extra.getAsJsonObject("role") : new JsonObject();
                    page.add(Backend.map("msgid", String.valueOf(n), "rolename", str(role, "title"),
                            "content", ((TextMessage) m.getContent()).getContent()));
                }
            }
            return Backend.ok("", "totalcontens", String.valueOf(n), "contentlist", page);
        });

        Backend.on("/GetStoryGroupBoard", c -> {
            List<Object> list = new ArrayList<>();
            String latest = c.p("latesttime").isEmpty() ? "0" : c.p("latesttime");
            for (Map<String, Object> b : boards(c.p("groupid"))) {
                if (Long.parseLong((String) b.get("datetime")) > Long.parseLong(latest)) {
                    list.add(0, b);
                }
            }
            return Backend.rpc(true, "", "datetime", list.isEmpty() ? latest : ((Map<?, ?>) list.get(0)).get("datetime"),
                    "boardinfo", list);
        });
        Backend.on("/AddStoryGroupBoard", c -> {
            Drama d = byGroup(c.p("groupid"));
            if (d == null || !d.creator().equals(c.uid())) {
                return Backend.rpc(false, "只有作者才能发布公告");
            }
            if (c.p("title").isEmpty()) {
                return Backend.rpc(false, "标题不能为空");
            }
            List<Map<String, Object>> list = boards(c.p("groupid"));
            long time = Math.max(System.currentTimeMillis() / 1000,
                    list.isEmpty() ? 0 : Long.parseLong((String) list.get(list.size() - 1).get("datetime")) + 1);
            list.add(Backend.map("title", c.p("title"), "content", c.p("content"), "datetime", String.valueOf(time)));
            return Backend.rpc(true, "发布成功", "datetime", String.valueOf(time));
        });
    }

    /**
     * A role application: a pending one goes to MeApi for the owner's review; one made on the applicant's pending
     * invitation to the story (eventId) is agreed at once.
     */
    private static Object apply(Backend.Call c) throws Exception {
        Drama d = drama(c.p("dramaId"));
        Map<String, Object> role = d == null ? null : find(d.roles, c.p("roleId"));
        if (role == null || c.me() == null) {
            return Backend.fail("404", "角色不存在");
        }
        if (d.hasRole(c.uid())) {
            return Backend.fail("400", "你已经有角色了");
        }
        int taken = 0;
        for (Map<String, Object> m : d.members.values()) {
            taken += role.get("id").equals(m.get("roleid")) ? 1 : 0;
        }
        if (taken >= Integer.parseInt(String.valueOf(role.get("num")))) {
            return Backend.fail("400", "该角色已满");
        }
        for (String[] p : pending.values()) {
            if (p[0].equals(d.id) && p[1].equals(c.uid())) {
                return Backend.fail("400", "你的申请正在审核中");
            }
        }
        String name = c.p("roleName").isEmpty() ? (String) role.get("title") : c.p("roleName");
        Map<String, Object> invite = NoticeApi.find(c.uid(), c.p("eventId"), "drama_invite");
        if (invite != null && d.id.equals(invite.get("dramaId")) && "2".equals(invite.get("status"))) {
            invite.put("status", "4");
            giveRole(d, c.uid(), role, name);
            return Backend.ok("已加入");
        }
        long id = MeApi.addRoleApply(d.creator(), c.uid(), d.id, (String) d.base().get("title"), (String) role.get("title"));
        pending.put(id, new String[]{d.id, c.uid(), (String) role.get("id"), name});
        return Backend.ok("申请已发送");
    }

    /** The story, once the applications MeApi's review decided on are applied. */
    private static Drama drama(String id) throws Exception {
        Map<String, List<?>> lists = new HashMap<>();
        for (Iterator<Map.Entry<Long, String[]>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, String[]> e = it.next();
            Drama d = dramas.get(e.getValue()[0]);
            if (d == null) {
                it.remove();
                continue;
            }
            if (!lists.containsKey(d.creator())) {
                Backend.Call q = new Backend.Call("POST", "/GetMyStoryRoleApplications_v2", new HashMap<String, String>());
                q.params.put("uid", d.creator());
                lists.put(d.creator(), (List<?>) ((Map<?, ?>) Backend.dispatch(q)).get("list"));
            }
            for (Object o : lists.get(d.creator())) {
                Map<?, ?> a = (Map<?, ?>) o;
                if (e.getKey().equals(a.get("id")) && !"2".equals(a.get("status"))) {
                    if ("1".equals(a.get("status"))) {
                        giveRole(d, e.getValue()[1], find(d.roles, e.getValue()[2]), e.getValue()[3]);
                    }
                    it.remove();
                    break;
                }
            }
        }
        return dramas.get(id);
    }

    /** The conversation info (InfoConEntity) of a story's play or chat group, or null. */
    static Map<String, Object> groupInfo(String groupId) throws Exception {
        Drama d = byGroup(groupId);
        return d == null ? null : Backend.map("id", groupId, "name", d.base().get("title"),
                "avatar", d.base().get("storyimg"), "relation", "drama", "dramaId", d.id, "chatGroup", d.chatId);
    }

    private static Drama byGroup(String groupId) throws Exception {
        return drama(dramas.containsKey(groupId) ? groupId : groupStory.get(groupId));
    }

    /** The story if the caller owns it, else null. */
    private static Drama owned(Backend.Call c, String id) throws Exception {
        Drama d = drama(id);
        return d != null && d.creator().equals(c.uid()) ? d : null;
    }

    private static Map<String, Object> join(Drama d, String uid) {
        Map<String, Object> m = d.members.get(uid);
        if (m == null) {
            m = Backend.map("uid", uid, "roleid", "", "roletype", "", "roletitle", "", "speak", "1",
                    "personinfo", new LinkedHashMap<String, Object>());
            d.members.put(uid, m);
            IMStore.join(d.id, uid);
        }
        return m;
    }

    private static void giveRole(Drama d, String uid, Map<String, Object> role, String name) {
        Map<String, Object> m = join(d, uid);
        if (role != null) {
            Backend.put(m, "roleid", role.get("id"), "roletype", role.get("title"),
                    "roletitle", name.isEmpty() ? role.get("title") : name);
        }
    }

    private static Object setRole(Map<String, Object> role, Backend.Call c) {
        Backend.put(role, "title", c.p("title"), "intro", c.p("intro"), "num", c.p("num").isEmpty() ? "1" : c.p("num"));
        return role.get("id");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> e : list) {
            if (e.get("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> boards(String groupId) {
        List<Map<String, Object>> list = boards.get(groupId);
        if (list == null) {
            list = new ArrayList<>();
            boards.put(groupId, list);
        }
        return list;
    }

    /** The extra of a text message as JSON, or null for other messages. */
    private static JsonObject extra(Message m) {
        if (!(m.getContent() instanceof TextMessage)) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(((TextMessage) m.getContent()).getExtra());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /** "1" if the story's set key (its likers, collectors) holds uid, else "0". */
    private static String marked(Map<String, Object> s, String key, String uid) {
        return s.get(key) instanceof Set && ((Set<?>) s.get(key)).contains(uid) ? "1" : "0";
    }

    private static String user(String id, String key) {
        Map<String, Object> u = Backend.user(id);
        return u == null || u.get(key) == null ? "" : String.valueOf(u.get(key));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private StoryApi() {
    }
}
