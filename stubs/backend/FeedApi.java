/*
 * Backend stand-in, the feed of a drama (大事件, /api/v5): a drama's theme with its roles, the interactions (互动)
 * users post as one of its roles, and the replies (对戏) to them, also as a role.
 * - A drama is put in by the plain admin endpoint POST /admin/feed (a JSON body: title, content (HTML),
 *   dramaAvatar, creator (a uid, optional), roles [{name, avatar, desc}]), answered with dramaId and roleids.
 *   Its list entry goes into TabsApi.stories with type "3".
 * - The drama (/api/v5/drama/get: its five most liked and answered interactions, and its ten busiest users),
 *   its roles (/role/list), its interactions newest first, ten a page (/text/list), one with its first ten
 *   replies (/text/get) and the replies after (/text/floor/list), ten a page.
 * - Posting (/text/create, /text/floor/create with toId the reply answered) as a role of the drama; deleting
 *   one's own (/text/delete, /text/floor/delete); liking and unliking (/text/praise, /text/floor/praise, each
 *   call turns the like over). A reply goes to the square notices (TabsApi.topicNotices, topicType "3") of the
 *   interaction's author, and of the author of the reply answered.
 * - A user in a drama (/api/v5/user/info): the roles used, the replies posted, the characters written and the
 *   likes received.
 * Answers are com.im.entity.EnResultFeed*, with the items as com.im.entity.FeedEntity.*.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeedApi {
    private static final int PAGE = 10;
    /** drama id -> title, content, time, dramaAvatar, creator, roles */
    private static final Map<String, Map<String, Object>> dramas = new LinkedHashMap<>();
    /** id -> an interaction or a reply: id, dramaId, uid, roleId, content, time, praisers; textId, toId a reply's */
    private static final Map<Integer, Map<String, Object>> posts = new LinkedHashMap<>();
    private static int lastDrama = 9500;
    private static int lastId = 0;

    static void register() {
        Backend.on("/admin/feed", c -> {
            if (c.p("title").isEmpty() || c.json == null || !c.json.getAsJsonObject().has("roles")) {
                return Backend.fail("400", "大事件需要标题和角色");
            }
            String id = String.valueOf(++lastDrama);
            List<Object> roles = new ArrayList<>();
            List<Object> roleIds = new ArrayList<>();
            for (JsonElement e : c.json.getAsJsonObject().getAsJsonArray("roles")) {
                JsonObject r = e.getAsJsonObject();
                roles.add(Backend.map("id", ++lastId, "name", str(r, "name"), "avatar", str(r, "avatar"),
                        "desc", str(r, "desc")));
                roleIds.add(lastId);
            }
            dramas.put(id, Backend.map("title", c.p("title"), "content", c.p("content"), "time", now(),
                    "dramaAvatar", c.p("dramaAvatar"), "creator", c.p("creator"), "roles", roles));
            TabsApi.stories.put(id, Backend.map("storyid", id, "type", "3", "title", c.p("title"),
                    "intro", c.p("content"), "category", "", "storyimg", c.p("dramaAvatar"),
                    "creatorid", c.p("creator"), "createtime", now(), "updatetime", "", "wordcounts", "0",
                    "commentnum", "0", "groupid", "", "praisers", new LinkedHashSet<String>()));
            return Backend.ok("", "dramaId", id, "roleids", roleIds);
        });

        Backend.on("/api/v5/drama/get", c -> {
            Map<String, Object> d = dramas.get(c.p("dramaId"));
            if (d == null) {
                return Backend.fail("404", "大事件不存在");
            }
            List<Map<String, Object>> texts = texts(c.p("dramaId"));
            Map<String, Set<Object>> userRoles = new LinkedHashMap<>();
            Map<String, Integer> discuss = new HashMap<>();
            int updated = number(d.get("time"));
            for (Map<String, Object> p : posts.values()) {
                if (p.get("dramaId").equals(c.p("dramaId"))) {
                    String uid = (String) p.get("uid");
                    if (!userRoles.containsKey(uid)) {
                        userRoles.put(uid, new LinkedHashSet<>());
                        discuss.put(uid, 0);
                    }
                    userRoles.get(uid).add(p.get("roleId"));
                    discuss.put(uid, discuss.get(uid) + 1);
                    updated = Math.max(updated, (Integer) p.get("time"));
                }
            }
            List<Map<String, Object>> hot = new ArrayList<>(texts);
            Collections.sort(hot, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return heat(b) - heat(a);
                }
            });
            List<Object> hotTexts = new ArrayList<>();
            for (int i = 0; i < hot.size() && i < 5; i++) {
                hotTexts.add(text(hot.get(i), c.uid()));
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (String uid : userRoles.keySet()) {
                users.add(Backend.map("uid", number(uid), "nick", user(uid, "nick"), "avatar", user(uid, "avatar"),
                        "discussNum", discuss.get(uid), "roleNum", userRoles.get(uid).size()));
            }
            Collections.sort(users, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return (Integer) b.get("discussNum") - (Integer) a.get("discussNum");
                }
            });
            String creator = (String) d.get("creator");
            return Backend.ok("", "text", Backend.map("title", d.get("title"),
                    "avatar", user(creator, "avatar"), "nick", user(creator, "nick"), "updated", updated,
                    "content", d.get("content"), "creator", number(creator), "textNum", texts.size(),
                    "isOwner", creator.equals(c.uid()) ? 1 : 0, "text", hotTexts,
                    "hotUser", users.subList(0, Math.min(PAGE, users.size())), "roles", d.get("roles"),
                    "dramaAvatar", d.get("dramaAvatar")));
        });
        Backend.on("/api/v5/drama/role/list", c -> {
            Map<String, Object> d = dramas.get(c.p("dramaId"));
            return d == null ? Backend.fail("404", "大事件不存在") : Backend.ok("", "roles", d.get("roles"));
        });
        Backend.on("/api/v5/drama/text/list", c -> {
            List<Object> page = new ArrayList<>();
            List<Map<String, Object>> texts = texts(c.p("dramaId"));
            Collections.reverse(texts);
            for (Map<String, Object> t : page(texts, c.p("index"))) {
                page.add(text(t, c.uid()));
            }
            return Backend.ok("", "text", page);
        });
        Backend.on("/api/v5/drama/text/get", c -> {
            Map<String, Object> t = posts.get(number(c.p("textId")));
            if (t == null || t.containsKey("textId")) {
                return Backend.fail("404", "该互动已经删除");
            }
            Map<String, Object> detail = text(t, c.uid());
            List<Object> floors = new ArrayList<>();
            for (Map<String, Object> r : page(replies(t), "0")) {
                floors.add(reply(r, c.uid()));
            }
            detail.remove("text");
            return Backend.ok("", "text", Backend.put(detail, "total", String.valueOf(replies(t).size()),
                    "textFloor", floors));
        });
        Backend.on("/api/v5/drama/text/floor/list", c -> {
            Map<String, Object> t = posts.get(number(c.p("textId")));
            List<Object> floors = new ArrayList<>();
            for (Map<String, Object> r : t == null ? new ArrayList<Map<String, Object>>() : page(replies(t), c.p("index"))) {
                floors.add(reply(r, c.uid()));
            }
            return Backend.ok("", "text", floors);
        });
        Backend.on("/api/v5/drama/text/create", c -> post(c, null));
        Backend.on("/api/v5/drama/text/floor/create", c -> {
            Map<String, Object> t = posts.get(number(c.p("textId")));
            Map<String, Object> to = posts.get(number(c.p("toId")));
            if (t == null || t.containsKey("textId") || !t.get("dramaId").equals(c.p("dramaId"))) {
                return Backend.fail("404", "该互动已经删除");
            }
            if (!c.p("toId").isEmpty() && (to == null || !t.get("id").equals(to.get("textId")))) {
                return Backend.fail("404", "该回复已经删除");
            }
            return post(c, t);
        });
        Backend.on("/api/v5/drama/text/delete", FeedApi::delete);
        Backend.on("/api/v5/drama/text/floor/delete", FeedApi::delete);
        Backend.on("/api/v5/drama/text/praise", FeedApi::praise);
        Backend.on("/api/v5/drama/text/floor/praise", FeedApi::praise);

        Backend.on("/api/v5/user/info", c -> {
            int replies = 0;
            int words = 0;
            int praised = 0;
            Set<Object> used = new LinkedHashSet<>();
            for (Map<String, Object> p : posts.values()) {
                if (p.get("dramaId").equals(c.p("dramaId")) && p.get("uid").equals(c.p("uid"))) {
                    used.add(p.get("roleId"));
                    replies += p.containsKey("textId") ? 1 : 0;
                    words += ((String) p.get("content")).length();
                    praised += ((Set<?>) p.get("praisers")).size();
                }
            }
            return Backend.ok("", "userInfo", Backend.map("avatar", user(c.p("uid"), "avatar"),
                    "nick", user(c.p("uid"), "nick"), "roleNum", used.size(), "praiseNum", praised, "wordCount", words,
                    "commentNum", replies));
        });
    }

    /** A new interaction (text null) or a reply to text, as a role of the drama; answers its id as textId. */
    private static Object post(Backend.Call c, Map<String, Object> text) {
        Map<String, Object> d = dramas.get(c.p("dramaId"));
        Map<String, Object> role = d == null ? null : role(d, c.p("roleId"));
        if (c.me() == null || role == null) {
            return Backend.fail("404", "角色不存在");
        }
        if (c.p("content").trim().isEmpty()) {
            return Backend.fail("400", "内容不能为空");
        }
        Map<String, Object> p = Backend.map("id", ++lastId, "dramaId", c.p("dramaId"), "uid", c.uid(),
                "roleId", role.get("id"), "content", c.p("content").trim(), "time", (int) (System.currentTimeMillis() / 1000),
                "praisers", new LinkedHashSet<String>());
        if (text != null) {
            p.put("textId", text.get("id"));
            Map<String, Object> to = posts.get(number(c.p("toId")));
            if (to != null) {
                p.put("toId", to.get("id"));
                notice((String) to.get("uid"), "1", p);
            }
            if (to == null || !to.get("uid").equals(text.get("uid"))) {
                notice((String) text.get("uid"), "0", p);
            }
        }
        posts.put(lastId, p);
        return Backend.ok("", "textId", lastId);
    }

    private static Object delete(Backend.Call c) {
        Map<String, Object> p = posts.get(number(c.p("id")));
        if (p == null || !p.get("uid").equals(c.uid())) {
            return Backend.fail("404", "只能删除自己的内容");
        }
        posts.remove(p.get("id"));
        if (!p.containsKey("textId")) {
            for (Map<String, Object> r : replies(p)) {
                posts.remove(r.get("id"));
            }
        }
        return Backend.ok("删除成功");
    }

    private static Object praise(Backend.Call c) {
        Map<String, Object> p = posts.get(number(c.p("textId")));
        if (p == null || c.me() == null) {
            return Backend.fail("404", "该互动已经删除");
        }
        @SuppressWarnings("unchecked")
        Set<String> praisers = (Set<String>) p.get("praisers");
        if (!praisers.remove(c.uid())) {
            praisers.add(c.uid());
        }
        return Backend.ok("");
    }

    /** The square notice of reply p to the user to ("0" a reply to his interaction, "1" to his reply). */
    private static void notice(String to, String type, Map<String, Object> p) {
        if (to.equals(p.get("uid"))) {
            return;
        }
        if (!TabsApi.topicNotices.containsKey(to)) {
            TabsApi.topicNotices.put(to, new ArrayList<Map<String, Object>>());
        }
        TabsApi.topicNotices.get(to).add(Backend.map("uid", p.get("uid"), "name", user((String) p.get("uid"), "nick"),
                "portrait", user((String) p.get("uid"), "avatar"), "type", type, "topicType", "3",
                "topicId", p.get("dramaId"), "topicName", dramas.get(p.get("dramaId")).get("title"),
                "commentId", String.valueOf(p.get("id")), "textId", String.valueOf(p.get("textId")),
                "datetime", String.valueOf(p.get("time")), "isRead", "0"));
    }

    /** How much an interaction is liked and answered. */
    private static int heat(Map<String, Object> t) {
        return ((Set<?>) t.get("praisers")).size() + replies(t).size();
    }

    /** The drama's interactions, oldest first. */
    private static List<Map<String, Object>> texts(String dramaId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : posts.values()) {
            if (p.get("dramaId").equals(dramaId) && !p.containsKey("textId")) {
                list.add(p);
            }
        }
        return list;
    }

    /** The replies to interaction t, oldest first. */
    private static List<Map<String, Object>> replies(Map<String, Object> t) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : posts.values()) {
            if (t.get("id").equals(p.get("textId"))) {
                list.add(p);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, String index) {
        int from = Math.min(list.size(), number(index) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** Interaction t as FeedText (with its first two replies) for the viewer. */
    private static Map<String, Object> text(Map<String, Object> t, String viewer) {
        Map<String, Object> e = post(t, viewer);
        List<Map<String, Object>> replies = replies(t);
        List<Object> first = new ArrayList<>();
        for (int i = 0; i < replies.size() && i < 2; i++) {
            first.add(reply(replies.get(i), viewer));
        }
        return Backend.put(e, "textNum", replies.size(), "text", first);
    }

    /** Reply r as FeedComment for the viewer. */
    private static Map<String, Object> reply(Map<String, Object> r, String viewer) {
        Map<String, Object> e = post(r, viewer);
        Map<String, Object> to = posts.get(r.get("toId"));
        if (to != null) {
            Map<String, Object> role = role(dramas.get(to.get("dramaId")), String.valueOf(to.get("roleId")));
            Backend.put(e, "toNick", user((String) to.get("uid"), "nick"), "toRolename", role.get("name"));
        }
        return e;
    }

    private static Map<String, Object> post(Map<String, Object> p, String viewer) {
        Map<String, Object> role = role(dramas.get(p.get("dramaId")), String.valueOf(p.get("roleId")));
        Set<?> praisers = (Set<?>) p.get("praisers");
        return Backend.map("id", p.get("id"), "uid", number(p.get("uid")), "nick", user((String) p.get("uid"), "nick"),
                "avatar", role.get("avatar"), "roleName", role.get("name"), "roleId", String.valueOf(role.get("id")),
                "roleAvatar", role.get("avatar"), "content", p.get("content"), "praiseNum", praisers.size(),
                "isPraise", praisers.contains(viewer) ? "1" : "0",
                "updated", new SimpleDateFormat("MM-dd HH:mm").format(new Date(1000L * (Integer) p.get("time"))));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> role(Map<String, Object> drama, String id) {
        for (Map<String, Object> r : (List<Map<String, Object>>) drama.get("roles")) {
            if (String.valueOf(r.get("id")).equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static String user(String id, String key) {
        Map<String, Object> u = Backend.user(id);
        return u == null || u.get(key) == null ? "" : String.valueOf(u.get(key));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private FeedApi() {
    }
}
