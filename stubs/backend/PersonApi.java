/*
 * Backend stand-in, a user's person and 2D figure (cartoon.UserInfoModel.InfoType), level and lists:
 * - the person's nickname, intro, gender and portrait (/SubmitPersonInfo), read by /api/v3/user/detail and the
 *   other areas from the user's record;
 * - the figure (the record's "figure": nick, intro, interesting, sex, type, type_name, state) by
 *   /api/v2/user/<id>/cospa (GET; PUT nick, intro, interesting), its type from the types of its sex
 *   (/api/v2/user/cospa/type, /api/v2/user/<id>/cospa/type: changing a chosen type costs half the experience,
 *   not below level 1) and the switch between the person ("normal") and the figure ("cospa") by
 *   /api/v2/user/<id>/state, which answers "setting" while no type is chosen;
 * - the level from the experience, which the daily login reward (/api/v3/user/login/reward) adds to: level n
 *   spans 10n(n+1) to 10(n+1)(n+2); login7 and login21 count the days of an unbroken run of logins in cycles of
 *   7 and 21; a level is alerted once, by the figure's GET;
 * - collections of stories (/CollectStory, the story's "collectors" in TabsApi.stories, as "praisers" holds its
 *   likes);
 * - a person's home (/GetPersonInfo, com.velrorix.JsonBean.HomeInfo) with the stories, self-stories and topics
 *   made, the stories liked and collected (also /api/v3/user/favor and /collect) and the families;
 * - the RPC master verbs (/RequireAddMaster, /CancelAddMaster, /DeleteMasterOrApprentice) over NoticeApi's
 *   master requests and relations.
 * extend() and grid() give /api/v3/user/detail (ProfileApi) the figure, level and home grid.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PersonApi {
    /** experience the first login of a day gives */
    private static final int DAILY = 20;
    /** the figure types: id, sex (0 female, 1 male), name */
    private static final String[][] TYPES = {{"1", "0", "萝莉"}, {"2", "0", "少女"}, {"3", "0", "御姐"},
            {"4", "1", "正太"}, {"5", "1", "少年"}, {"6", "1", "大叔"}};

    static void register() {
        Backend.on("/SubmitPersonInfo", c -> {
            Map<String, Object> me = c.me();
            if (me == null) {
                return Backend.rpc(false, "用户不存在");
            }
            if (!c.p("nickname").trim().isEmpty()) {
                me.put("nick", c.p("nickname").trim());
            }
            for (String[] k : new String[][]{{"intro", "intro"}, {"gender", "sex"}, {"portraitImg", "avatar"}}) {
                if (c.params.containsKey(k[0])) {
                    me.put(k[1], c.p(k[0]));
                }
            }
            return Backend.rpc(true, "修改成功");
        });
        Backend.on("/api/v2/user/*/cospa", c -> {
            Map<String, Object> u = Backend.user(c.seg(0));
            if (u == null || c.method.equals("PUT") && !c.seg(0).equals(c.uid())) {
                return Backend.fail("404", "用户不存在");
            }
            if (c.method.equals("PUT")) {
                for (String k : new String[]{"nick", "intro", "interesting"}) {
                    if (c.params.containsKey(k)) {
                        figure(u).put(k, c.p(k));
                    }
                }
            }
            Map<String, Object> info = info(u, c.uid());
            if (c.method.equals("GET") && c.seg(0).equals(c.uid())) {
                u.put("alertedLevel", ((Map<?, ?>) info.get("level")).get("num"));
            }
            return info;
        });
        Backend.on("/api/v2/user/cospa/type", c -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : TYPES) {
                if (t[1].equals(c.p("sex").equals("1") ? "1" : "0")) {
                    list.add(Backend.map("id", Integer.valueOf(t[0]), "name", t[2], "avatar", "", "pic", ""));
                }
            }
            return list;
        });
        Backend.on("/api/v2/user/*/cospa/type", c -> {
            Map<String, Object> u = Backend.user(c.seg(0));
            String[] type = null;
            for (String[] t : TYPES) {
                if (t[0].equals(c.p("type")) && t[1].equals(c.p("sex"))) {
                    type = t;
                }
            }
            if (u == null || !c.seg(0).equals(c.uid()) || type == null) {
                return Backend.fail("400", "类型不存在");
            }
            Map<String, Object> f = figure(u);
            int exp = number(u.get("exp"));
            if (number(f.get("type")) > 0 && exp > 20) {
                u.put("exp", Math.max(exp - exp / 2, 20));
            }
            Backend.put(f, "sex", Integer.valueOf(type[1]), "type", Integer.valueOf(type[0]), "type_name", type[2]);
            return info(u, c.uid());
        });
        Backend.on("/api/v2/user/*/state", c -> {
            Map<String, Object> u = Backend.user(c.seg(0));
            if (u == null || !c.seg(0).equals(c.uid())) {
                return Backend.fail("404", "用户不存在");
            }
            Map<String, Object> f = figure(u);
            if (number(f.get("type")) == 0) {
                return Backend.put(info(u, c.uid()), "state", "setting");
            }
            f.put("state", "cospa".equals(f.get("state")) ? "normal" : "cospa");
            return info(u, c.uid());
        });
        Backend.on("/api/v3/user/login/reward", c -> {
            Map<String, Object> u = c.me();
            if (u == null) {
                return Backend.fail("401", "登录状态异常");
            }
            String exp = "0";
            if (!day(0).equals(u.get("loginDay"))) {
                u.put("streak", day(-1).equals(u.get("loginDay")) ? number(u.get("streak")) + 1 : 1);
                u.put("loginDay", day(0));
                u.put("exp", number(u.get("exp")) + DAILY);
                exp = String.valueOf(DAILY);
            }
            return Backend.ok("", "exp", exp, "login7", String.valueOf(run(u, 7)), "login21",
                    String.valueOf(run(u, 21)));
        });
        Backend.on("/CollectStory", c -> {
            Map<String, Object> s = TabsApi.stories.get(c.p("storyid"));
            if (s == null || c.me() == null) {
                return Backend.rpc(false, "戏不存在");
            }
            if (!(s.get("collectors") instanceof Set)) {
                s.put("collectors", new LinkedHashSet<String>());
            }
            @SuppressWarnings("unchecked")
            Set<String> collectors = (Set<String>) s.get("collectors");
            if (c.p("behavior").equals("1")) {
                collectors.add(c.uid());
            } else {
                collectors.remove(c.uid());
            }
            return Backend.rpc(true, "");
        });
        Backend.on("/api/v3/user/favor", c -> Backend.ok("", "favors", liked(c.p("uid"), "praisers")));
        Backend.on("/api/v3/user/collect", c -> Backend.ok("", "collects", liked(c.p("uid"), "collectors")));
        Backend.on("/GetPersonInfo", c -> {
            Map<String, Object> u = Backend.user(c.p("personid"));
            if (u == null || c.uid() == null) {
                return Backend.rpc(false, "用户不存在");
            }
            String id = (String) u.get("id");
            @SuppressWarnings("unchecked")
            Map<String, Object> p = (Map<String, Object>) ProfileApi.info(u, c.uid()).get("personinfo");
            p.putAll(NoticeApi.masterStatus(id, c.uid()));
            List<Object> families = new ArrayList<>();
            Object list = ask("/api/v3/family/myList", c.uid(), "uid", id).get("famliylist");
            for (Object f : list instanceof List ? (List<?>) list : new ArrayList<>()) {
                families.add(Backend.map("id", ((Map<?, ?>) f).get("id"), "title", ((Map<?, ?>) f).get("name")));
            }
            List<Object> topics = new ArrayList<>();
            for (Map<String, Object> t : TabsApi.topics.values()) {
                if (id.equals(t.get("creatorId")) && !Boolean.TRUE.equals(t.get("freshman"))) {
                    topics.add(Backend.map("id", t.get("topicID"), "topicid", t.get("topicID"),
                            "title", t.get("title")));
                }
            }
            return Backend.rpc(true, "", "personinfo", Backend.put(p, "wordcount", String.valueOf(words(id)),
                    "mystorys", made(id, "0"), "myselfstorys", made(id, "1"), "mytopics", topics,
                    "myfavor", liked(id, "praisers"), "mycollects", liked(id, "collectors"), "myfamily", families));
        });
        Backend.on("/RequireAddMaster", c -> {
            Map<String, Object> r = ask("/api/v3/user/master/add", c.uid(), "uid", c.p("masterId"), "type", "1");
            return Backend.rpc("200".equals(r.get("result")), String.valueOf(r.get("err")));
        });
        Backend.on("/CancelAddMaster", c -> {
            Map<String, Object> n = c.uid() == null ? null : NoticeApi.pending(c.p("masterId"), "master", c.uid());
            if (n == null) {
                return Backend.rpc(false, "没有拜师申请");
            }
            TabsApi.notices.get(c.p("masterId")).remove(n);
            return Backend.rpc(true, "已取消拜师");
        });
        Backend.on("/DeleteMasterOrApprentice", c -> {
            Map<String, Object> r = ask("/api/v3/user/friend/del", c.uid(), "uid", c.p("peerId"), "type", "only");
            return Backend.rpc("200".equals(r.get("result")), String.valueOf(r.get("err")));
        });
    }

    /**
     * Puts the figure, level and pet of user u into its InfoType info (for /api/v3/user/detail and the figure's
     * replies).
     */
    static Map<String, Object> extend(Map<String, Object> info, Map<String, Object> u) {
        info.putAll(figure(u));
        int exp = number(u.get("exp"));
        int n = level(exp);
        return Backend.put(info, "word_count", words((String) u.get("id")),
                "level", Backend.map("num", n, "score", exp, "min", 10 * n * (n + 1), "max", 10 * (n + 1) * (n + 2),
                        "alerted", n <= number(u.get("alertedLevel")), "login7", run(u, 7), "login21", run(u, 21)),
                "pet", Backend.map("pet", "", "state", "egg", "login7", run(u, 7)));
    }

    /**
     * The home grid of user u (UserInfoResult.grid, for /api/v3/user/detail): the stories liked and collected,
     * the families, the friends and the level, each opening its page by a yuxi:// link (to which the app adds the
     * uid), and the server's web pages of the user's stories, self-stories, topics and role applications.
     */
    static List<Object> grid(Map<String, Object> u) throws Exception {
        String id = (String) u.get("id");
        Object families = ask("/api/v3/family/myList", id, "uid", id).get("famliylist");
        int likes = liked(id, "praisers").size();
        int collects = liked(id, "collectors").size();
        int family = families instanceof List ? ((List<?>) families).size() : 0;
        int n = level(number(u.get("exp")));
        List<Object> grid = new ArrayList<>();
        grid.add(Backend.map("title", "喜欢", "subtitle", likes + "部", "count", likes, "url", "yuxi://like"));
        grid.add(Backend.map("title", "收藏", "subtitle", collects + "部", "count", collects,
                "url", "yuxi://collection"));
        grid.add(Backend.map("title", "家族", "subtitle", family + "个", "count", family, "url", "yuxi://family"));
        int friends = FriendApi.friends(id).size();
        grid.add(Backend.map("title", "好友", "subtitle", friends + "人", "count", friends, "url", "yuxi://friendList"));
        // the server's own web pages (the app opens them in WebJSSDKActivity, adding uid, rid and time)
        String[][] pages = {{"我的剧", "my_drama"}, {"自戏", "self_drama"}, {"话题", "topic"}, {"申请", "applyRoles"}};
        for (String[] page : pages) {
            grid.add(Backend.map("title", page[0], "subtitle", "", "count", 0,
                    "url", "http://star.host.example/new/app/" + page[1] + ".html"));
        }
        grid.add(Backend.map("title", "等级", "subtitle", "LV " + n, "count", n, "url", "yuxi://level"));
        return grid;
    }

    /** The level of the experience: level n spans 10n(n+1) to 10(n+1)(n+2). */
    private static int level(int exp) {
        int n = 0;
        while (10 * (n + 1) * (n + 2) <= exp) {
            n++;
        }
        return n;
    }

    private static Map<String, Object> info(Map<String, Object> u, String viewer) {
        return extend(ProfileApi.info(u, viewer), u);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> figure(Map<String, Object> u) {
        if (!(u.get("figure") instanceof Map)) {
            u.put("figure", new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) u.get("figure");
    }

    /** The day of an unbroken run of daily logins, counted in cycles of the given length (0 before any). */
    private static int run(Map<String, Object> u, int cycle) {
        int streak = number(u.get("streak"));
        return streak == 0 ? 0 : (streak - 1) % cycle + 1;
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** The stories of type made by user id, as HomeInfo's MyHomeEntity. */
    private static List<Object> made(String id, String type) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : TabsApi.stories.values()) {
            if (id.equals(s.get("creatorid")) && type.equals(s.get("type"))) {
                list.add(entity(s));
            }
        }
        return list;
    }

    /** The stories whose set under key (praisers, collectors) holds user id. */
    private static List<Object> liked(String id, String key) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : TabsApi.stories.values()) {
            if (s.get(key) instanceof Set && ((Set<?>) s.get(key)).contains(id)) {
                list.add(entity(s));
            }
        }
        return list;
    }

    private static Map<String, Object> entity(Map<String, Object> s) {
        return Backend.map("id", s.get("storyid"), "storyid", s.get("storyid"), "title", s.get("title"),
                "type", s.get("type"));
    }

    private static int words(String id) {
        int n = 0;
        for (Map<String, Object> s : TabsApi.stories.values()) {
            n += id.equals(s.get("creatorid")) ? number(s.get("wordcounts")) : 0;
        }
        return n;
    }

    /** Another area's reply to path with these parameters, asked as user uid. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> ask(String path, String uid, String... kv) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", uid == null ? "" : uid);
        Backend.Call c = new Backend.Call("GET", path, headers);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            c.params.put(kv[i], kv[i + 1]);
        }
        Object reply = Backend.dispatch(c);
        return reply instanceof Map ? (Map<String, Object>) reply : new HashMap<String, Object>();
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private PersonApi() {
    }
}
