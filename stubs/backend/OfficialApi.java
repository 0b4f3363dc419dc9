/*
 * Backend stand-in, official stories (官方剧, 公开剧): a world with roles by career and scenes, each scene a chat
 * group at the IM stand-in, in which a user plays one role at a time.
 * - An official story is put in by the plain admin endpoint POST /admin/official (a JSON body: title, desc,
 *   storyimg, creator (a uid, optional), roles [{rolecareer, gender, portrait, roledesc, roleimage, plots [...]}],
 *   scenes [{scenename, groupname, introduction}], plot {plottile, plotcontent, plotimage, htmlurl}, npc [uids]),
 *   answered with storyid, groupids and roleids. Its list entry goes into TabsApi.stories with type "2".
 * - Choosing the scene (/api/v3/official/chooseValidGroup, /ChooseValidGroup): the one where the user plays,
 *   else the one with the fewest players. The world's roles (/ChooseWorldRole) and a random plot (戏根) of a
 *   role (/RandomChangePlot) for the one who picks it.
 * - The gates: the REST one (/api/v3/official/getEnterOfficialStoryPermission) lets anyone into a scene of the
 *   story (iscanenter) and tells whether he has a role there (haveRole, role) and is an NPC; the RPC one
 *   (/getEnterOfficialStoryPermission, asked for the chat page) lets in only one who has a role there.
 * - Taking a role (/api/v3/official/confirmRole, join "1"; it leaves any other scene of the story; the career,
 *   gender and description are the role's) or changing its name or portrait (join "0"); entering with a role
 *   joins the scene's IM group. Leaving (/api/v3/official/quit) gives the role up, at most twice a day; the day's
 *   leaves left after the next (/api/v2/official/<id>/quit, result -1 when none).
 * - What the pages show: the scene with its players (/SceneInfo), the story's plot (/OfficialPlot) and a
 *   player's role (/PersonDetail, the uid parameter names the player). The RPC verbs answer status{result,
 *   describe}, "100" on success, "101" otherwise.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.IMStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class OfficialApi {
    private static final int QUITS_A_DAY = 2;
    /** story id -> the official story */
    private static final Map<String, Official> officials = new LinkedHashMap<>();
    /** "uid day" -> the scenes left that day */
    private static final Map<String, Integer> quits = new HashMap<>();
    private static final Random random = new Random();
    private static int lastStory = 9000;
    private static int lastId = 900000;

    private static final class Official {
        String id;
        String desc;
        String image;
        /** roleid, rolecareer, gender, portrait, roledesc, roleimage; plots */
        final List<Map<String, Object>> roles = new ArrayList<>();
        final Map<String, List<String>> plots = new HashMap<>();
        /** group id -> scenename, groupname, introduction */
        final Map<String, Map<String, Object>> scenes = new LinkedHashMap<>();
        /** group id -> (uid -> the role played, as MySceneInfoJsonBean) */
        final Map<String, Map<String, Map<String, Object>>> players = new HashMap<>();
        Map<String, Object> plot;
        final Set<String> npcs = new LinkedHashSet<>();

        /** The group where uid plays, or null. */
        String sceneOf(String uid) {
            for (Map.Entry<String, Map<String, Map<String, Object>>> e : players.entrySet()) {
                if (e.getValue().containsKey(uid)) {
                    return e.getKey();
                }
            }
            return null;
        }

        Map<String, Object> role(String roleId) {
            for (Map<String, Object> r : roles) {
                if (r.get("roleid").equals(roleId)) {
                    return r;
                }
            }
            return null;
        }
    }

    static void register() {
        Backend.on("/admin/official", OfficialApi::create);

        Backend.on("/api/v3/official/chooseValidGroup", c -> {
            Official o = officials.get(c.p("officialId"));
            String group = o == null ? null : choose(o, c.uid());
            return group == null ? Backend.fail("404", "官方剧不存在")
                    : Backend.ok("", "official", Backend.map("groupid", group,
                    "grouptitle", o.scenes.get(group).get("groupname")));
        });
        Backend.on("/ChooseValidGroup", c -> {
            Official o = officials.get(c.p("storyid"));
            String group = o == null ? null : choose(o, c.uid());
            return group == null ? status(false, "官方剧不存在")
                    : status(true, "", "validgroup", Backend.map("groupid", group,
                    "ismember", group.equals(o.sceneOf(c.uid())) ? "1" : "0"));
        });
        Backend.on("/api/v3/official/getEnterOfficialStoryPermission", c -> {
            Official o = officials.get(c.p("officialId"));
            boolean scene = o != null && o.scenes.containsKey(c.p("groupId"));
            Map<String, Object> role = scene ? o.players.get(c.p("groupId")).get(c.uid()) : null;
            if (role != null) {
                IMStore.join(c.p("groupId"), c.uid());
            }
            return Backend.ok("", "iscanenter", scene && c.me() != null ? "1" : "0",
                    "isNpc", scene && o.npcs.contains(c.uid()) ? "1" : "0", "haveRole", role != null ? "1" : "0",
                    "role", role);
        });
        Backend.on("/getEnterOfficialStoryPermission", c -> {
            Official o = officials.get(c.p("storyid"));
            boolean played = o != null && c.uid() != null && c.p("groupid").equals(o.sceneOf(c.uid()));
            return status(o != null, o == null ? "官方剧不存在" : "", "iscanenter", played ? "1" : "0");
        });
        Backend.on("/api/v3/official/confirmRole", OfficialApi::confirmRole);
        Backend.on("/api/v3/official/quit", c -> {
            Official o = officials.get(c.p("officialId"));
            Map<String, Map<String, Object>> players = o == null ? null : o.players.get(c.p("groupId"));
            if (players == null || !players.containsKey(c.uid())) {
                return Backend.fail("404", "你不在该场景中");
            }
            if (quitsLeft(c.uid()) <= 0) {
                return Backend.fail("400", "每天只能退出" + QUITS_A_DAY + "次公开剧");
            }
            players.remove(c.uid());
            quits.put(c.uid() + " " + today(), QUITS_A_DAY - quitsLeft(c.uid()) + 1);
            return Backend.ok("退出成功");
        });
        Backend.on("/api/v2/official/*/quit", c -> Backend.map("result", quitsLeft(c.uid()) - 1));

        Backend.on("/SceneInfo", c -> {
            Official o = officials.get(c.p("storyid"));
            Map<String, Object> scene = o == null ? null : o.scenes.get(c.p("groupid"));
            if (scene == null) {
                return Backend.rpc(false, "场景不存在");
            }
            List<Object> members = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> p : o.players.get(c.p("groupid")).entrySet()) {
                members.add(Backend.map("uid", p.getKey(), "rolename", p.getValue().get("rolename"),
                        "portrait", p.getValue().get("portrait")));
            }
            return Backend.put(new LinkedHashMap<>(scene), "latestplot", o.plot.get("plotcontent"),
                    "memberslist", members);
        });
        Backend.on("/ChooseWorldRole", c -> {
            Official o = officials.get(c.p("storyid"));
            if (o == null) {
                return Backend.rpc(false, "官方剧不存在");
            }
            Map<String, List<Object>> careers = new LinkedHashMap<>();
            for (Map<String, Object> r : o.roles) {
                if (!careers.containsKey(r.get("rolecareer"))) {
                    careers.put((String) r.get("rolecareer"), new ArrayList<>());
                }
                careers.get(r.get("rolecareer")).add(r);
            }
            List<Object> lists = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : careers.entrySet()) {
                lists.add(Backend.map("rolecareer", e.getKey(), "roledetail", e.getValue()));
            }
            return Backend.map("desc", o.desc, "storyimage", o.image, "rolelists", lists);
        });
        Backend.on("/RandomChangePlot", c -> {
            Official o = officials.get(c.p("storyid"));
            List<String> plots = o == null ? null : o.plots.get(c.p("roleid"));
            return plots == null || plots.isEmpty() ? status(false, "没有可用的戏根")
                    : status(true, "", "roleplot", plots.get(random.nextInt(plots.size())));
        });
        Backend.on("/OfficialPlot", c -> {
            Official o = officials.get(c.p("storyid"));
            return o == null ? status(false, "官方剧不存在") : status(true, "", "officialplot", o.plot);
        });
        Backend.on("/PersonDetail", c -> {
            Official o = officials.get(c.p("storyid"));
            String group = o == null ? null : o.sceneOf(c.p("uid"));
            if (group == null) {
                return status(false, "TA还没有角色");
            }
            Map<String, Object> reply = status(true, "");
            reply.putAll(o.players.get(group).get(c.p("uid")));
            return reply;
        });
    }

    private static Object create(Backend.Call c) {
        JsonObject in = c.json != null && c.json.isJsonObject() ? c.json.getAsJsonObject() : new JsonObject();
        if (c.p("title").isEmpty() || list(in, "roles").size() == 0 || list(in, "scenes").size() == 0) {
            return Backend.fail("400", "官方剧需要标题、角色和场景");
        }
        Official o = new Official();
        o.id = String.valueOf(++lastStory);
        o.desc = c.p("desc");
        o.image = c.p("storyimg");
        List<Object> roleIds = new ArrayList<>();
        for (JsonElement e : list(in, "roles")) {
            JsonObject r = e.getAsJsonObject();
            String id = String.valueOf(++lastId);
            o.roles.add(Backend.map("roleid", id, "rolecareer", str(r, "rolecareer"), "gender", str(r, "gender"),
                    "portrait", str(r, "portrait"), "roledesc", str(r, "roledesc"), "roleimage", str(r, "roleimage")));
            List<String> plots = new ArrayList<>();
            for (JsonElement p : list(r, "plots")) {
                plots.add(p.getAsString());
            }
            o.plots.put(id, plots);
            roleIds.add(id);
        }
        List<Object> groupIds = new ArrayList<>();
        for (JsonElement e : list(in, "scenes")) {
            JsonObject s = e.getAsJsonObject();
            String id = String.valueOf(++lastId);
            o.scenes.put(id, Backend.map("scenename", str(s, "scenename"), "groupname", str(s, "groupname"),
                    "introduction", str(s, "introduction")));
            o.players.put(id, new LinkedHashMap<String, Map<String, Object>>());
            groupIds.add(id);
        }
        JsonObject plot = in.has("plot") ? in.getAsJsonObject("plot") : new JsonObject();
        o.plot = Backend.map("plottile", str(plot, "plottile"), "plotcontent", str(plot, "plotcontent"),
                "plotimage", str(plot, "plotimage"), "htmlurl", str(plot, "htmlurl"), "lastupdatetime", now());
        for (JsonElement e : list(in, "npc")) {
            o.npcs.add(e.getAsString());
        }
        officials.put(o.id, o);
        TabsApi.stories.put(o.id, Backend.map("storyid", o.id, "type", "2", "title", c.p("title"), "intro", o.desc,
                "category", "", "storyimg", o.image, "creatorid", c.p("creator"), "createtime", now(),
                "updatetime", "", "wordcounts", "0", "commentnum", "0", "groupid", groupIds.get(0),
                "praisers", new LinkedHashSet<String>()));
        return Backend.ok("", "storyid", o.id, "groupids", groupIds, "roleids", roleIds);
    }

    private static Object confirmRole(Backend.Call c) {
        Official o = officials.get(c.p("storyid"));
        Map<String, Map<String, Object>> players = o == null ? null : o.players.get(c.p("groupid"));
        Map<String, Object> role = o == null ? null : o.role(c.p("roleid"));
        if (players == null || role == null || c.me() == null) {
            return Backend.fail("404", "角色不存在");
        }
        if (c.p("rolename").trim().isEmpty()) {
            return Backend.fail("400", "姓名不能为空");
        }
        Map<String, Object> mine = players.get(c.uid());
        if (c.p("join").equals("1")) {
            for (Map<String, Map<String, Object>> other : o.players.values()) {
                other.remove(c.uid());
            }
            mine = Backend.map("roleid", role.get("roleid"), "rolecareer", role.get("rolecareer"),
                    "roledesc", role.get("roledesc"), "gender", role.get("gender"));
            players.put(c.uid(), mine);
            IMStore.join(c.p("groupid"), c.uid());
        } else if (mine == null) {
            return Backend.fail("404", "你在该场景中还没有角色");
        }
        Backend.put(mine, "rolename", c.p("rolename"), "roleplot", c.p("join").equals("1") ? c.p("roleplot")
                        : mine.get("roleplot"),
                "portrait", c.p("portrait").isEmpty() ? role.get("portrait") : c.p("portrait"));
        return Backend.ok("");
    }

    /** The scene where uid plays, else the one with the fewest players. */
    private static String choose(Official o, String uid) {
        String group = o.sceneOf(uid);
        if (group != null) {
            return group;
        }
        for (String id : o.scenes.keySet()) {
            if (group == null || o.players.get(id).size() < o.players.get(group).size()) {
                group = id;
            }
        }
        return group;
    }

    private static int quitsLeft(String uid) {
        Integer n = quits.get(uid + " " + today());
        return QUITS_A_DAY - (n == null ? 0 : n);
    }

    /** The scene of an official story whose group is groupId, with the story's id (storyid); null if none. */
    static Map<String, Object> scene(String groupId) {
        for (Official o : officials.values()) {
            if (o.scenes.containsKey(groupId)) {
                return Backend.put(new LinkedHashMap<>(o.scenes.get(groupId)), "storyid", o.id);
            }
        }
        return null;
    }

    /** An RPC reply of the official verbs: status{result "100"|"101", describe} and the given pairs. */
    private static Map<String, Object> status(boolean ok, String describe, Object... kv) {
        return Backend.put(Backend.map("status", Backend.map("result", ok ? "100" : "101", "describe", describe)), kv);
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Seconds since 1970. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private OfficialApi() {
    }
}
