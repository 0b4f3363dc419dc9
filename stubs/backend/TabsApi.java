/*
 * Backend stand-in, the lists of the main tabs:
 * - stories: self-stories as /CreateSelfStory posts them; the channels of the story tab (/api/v3/drama/typeShow:
 *   list 0 the stories, list 1 the self-stories, each "全部" and then one channel per category the posted stories
 *   name; feed threads are not listed), a channel's stories (/api/v3/drama/getByType, com.velrorix.JsonBean.HotBean),
 *   the search list (/SearchStory, /GetPlayingStory: the stories the user created, /GetSelfStory) and likes
 *   (/PraiseStory);
 * - the square: topics (/api/v3/topic/create; freshman "1" is the user's 扩列宣言, one per user, which goes on the
 *   wall), the topic list by order (default: top ones first, then newest; time; comment; favor), the wall
 *   (扩列墙: the slogans on it and the user's own, istopic "3" while it is off the wall; on the wall once a day),
 *   slogan edits and likes; the topic server answers result "100";
 * - the messages tab's lists: applications and invitations (/api/v3/notify/list) and the comment notices of the
 *   square (/api/v3/topic/notify/list, each handed out once), filled by the areas that make them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TabsApi {
    /** story id -> story (keys as HotBean.StorysEntity, plus the likers) */
    static final Map<String, Map<String, Object>> stories = new LinkedHashMap<>();
    /** topic id -> topic */
    static final Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
    /** uid -> applications and invitations to the user (keys as com.velrorix.DB.entity.ApplyEntity) */
    static final Map<String, List<Map<String, Object>>> notices = new HashMap<>();
    /** uid -> square comment notices not yet fetched (keys as com.velrorix.DB.entity.SquareNoticeEntity) */
    static final Map<String, List<Map<String, Object>>> topicNotices = new HashMap<>();
    private static int lastStory = 100;
    private static int lastTopic = 500;

    static void register() {
        Backend.on("/CreateSelfStory", c -> {
            if (c.me() == null || c.p("title").isEmpty()) {
                return Backend.rpc(false, "标题不能为空");
            }
            String id = String.valueOf(++lastStory);
            stories.put(id, Backend.map("storyid", id, "type", "1", "title", c.p("title"), "intro", c.p("content"),
                    "category", "", "storyimg", c.p("portraitimg"), "creatorid", c.uid(), "createtime", now(),
                    "updatetime", "", "wordcounts", String.valueOf(c.p("content").length()), "commentnum", "0",
                    "groupid", c.p("groupid"), "praisers", new LinkedHashSet<String>()));
            return Backend.rpc(true, "发布成功", "storyid", id);
        });
        Backend.on("/api/v3/drama/typeShow", c -> Backend.ok("", "showtype", Arrays.asList(
                Backend.map("nodes", channels("0")), Backend.map("nodes", channels("1")))));
        Backend.on("/api/v3/drama/getByType", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> s : newest()) {
                if (inChannel(s, c.p("type"))) {
                    list.add(s);
                }
            }
            return Backend.ok("", "storys", page(list, c.p("index"), c.p("count"), c.uid()));
        });
        Backend.on("/SearchStory", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> s : newest()) {
                if (!kind(s).isEmpty() && (categories(s).contains(c.p("category")) || c.p("category").isEmpty())) {
                    if (c.p("cond").isEmpty() || s.get("title").toString().contains(c.p("cond"))
                            || s.get("storyid").equals(c.p("cond"))) {
                        list.add(s);
                    }
                }
            }
            return Backend.rpc(!list.isEmpty(), list.isEmpty() ? "没有找到相关的戏" : "", "storys",
                    page(list, "0", String.valueOf(list.size()), c.uid()));
        });
        Backend.on("/GetPlayingStory", c -> Backend.rpc(true, "", "storys",
                page(mine(c.uid(), false), c.p("index"), c.p("count"), c.uid())));
        Backend.on("/GetSelfStory", c -> {
            List<Object> list = mine(c.uid(), true);
            return Backend.rpc(true, "", "storys", page(list, "0", String.valueOf(list.size()), c.uid()));
        });
        Backend.on("/PraiseStory", c -> {
            Map<String, Object> s = stories.get(c.p("storyid"));
            if (s == null || c.uid() == null) {
                return Backend.rpc(false, "戏不存在");
            }
            like((Set<String>) s.get("praisers"), c.uid(), c.p("behavior").equals("1"));
            return Backend.rpc(true, "");
        });

        Backend.on("/api/v3/topic/create", c -> {
            if (c.me() == null || c.p("content").isEmpty()) {
                return Backend.map("result", "101", "describe", "内容不能为空");
            }
            Map<String, Object> t = c.p("freshman").equals("1") ? slogan(c.uid()) : null;
            if (t == null) {
                t = Backend.map("topicID", String.valueOf(++lastTopic), "creatorId", c.uid(),
                        "freshman", c.p("freshman").equals("1"), "favorers", new LinkedHashSet<String>(),
                        "commentCount", "0", "isPriority", "0", "images", images(c.p("images")), "wallDay", "");
                topics.put((String) t.get("topicID"), t);
            }
            t.put("title", c.p("title"));
            t.put("content", c.p("content"));
            t.put("createTime", now());
            if (Boolean.TRUE.equals(t.get("freshman"))) {
                t.put("onWall", true);
                t.put("wallTime", System.currentTimeMillis());
                t.put("wallDay", today());
            }
            return Backend.map("result", "100", "topicID", t.get("topicID"));
        });
        Backend.on("/api/v3/topic/update", c -> {
            Map<String, Object> t = topics.get(c.p("topicID"));
            if (t == null || !t.get("creatorId").equals(c.uid())) {
                return Backend.map("result", "101", "describe", "话题不存在");
            }
            t.put("content", c.p("content"));
            return Backend.map("result", "100");
        });
        Backend.on("/api/v3/topic/praise", c -> {
            Map<String, Object> t = topics.get(c.p("resourceID"));
            if (t == null || c.uid() == null) {
                return Backend.map("result", "101", "describe", "话题不存在");
            }
            like((Set<String>) t.get("favorers"), c.uid(), c.p("operation").equals("1"));
            return Backend.map("result", "100");
        });
        Backend.on("/api/v3/topic/list", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : topics.values()) {
                if (!Boolean.TRUE.equals(t.get("freshman"))) {
                    list.add(t);
                }
            }
            return Backend.map("result", "100", "topics", topicPage(list, c, true));
        });
        Backend.on("/api/v3/topic/wall/list", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : topics.values()) {
                if (Boolean.TRUE.equals(t.get("onWall"))) {
                    list.add(t);
                }
            }
            Map<String, Object> own = slogan(c.uid());
            Map<String, Object> mine = own != null ? topic(own, c.uid())
                    : Backend.map("topicID", "", "title", "扩列宣言", "content", "", "createTime", now(),
                    "creator", creator(c.uid(), c.uid()), "favorCount", "0", "commentCount", "0", "isFavor", "0");
            mine.put("istopic", own != null && Boolean.TRUE.equals(own.get("onWall")) ? "1" : "3");
            return Backend.map("result", "100", "mine", mine, "topics", topicPage(list, c, false));
        });
        Backend.on("/api/v3/topic/wall", c -> {
            Map<String, Object> t = topics.get(c.p("topicID"));
            if (t == null || !t.get("creatorId").equals(c.uid())) {
                return Backend.map("result", "101", "describe", "扩列宣言不存在");
            }
            if (c.p("operation").equals("1")) {
                if (today().equals(t.get("wallDay"))) {
                    return Backend.map("result", "101", "describe", "每日只能上墙一次");
                }
                t.put("wallTime", System.currentTimeMillis());
                t.put("wallDay", today());
            }
            t.put("onWall", c.p("operation").equals("1"));
            return Backend.map("result", "100");
        });

        Backend.on("/api/v3/notify/list", c -> list(notices, c.uid()));
        Backend.on("/api/v3/topic/notify/list", c -> {
            List<Map<String, Object>> list = list(topicNotices, c.uid());
            Map<String, Object> reply = Backend.map("squareNoticeList", new ArrayList<Object>(list));
            list.clear();
            return reply;
        });
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> of, String uid) {
        List<Map<String, Object>> list = of.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            of.put(uid, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- stories

    /** "0" all stories, "1" all self-stories, "0:x"/"1:x" those of category x. */
    private static List<Object> channels(String kind) {
        List<Object> nodes = new ArrayList<>();
        nodes.add(Backend.map("id", kind, "name", "全部", "entityType", kind));
        Set<String> seen = new LinkedHashSet<>();
        for (Map<String, Object> s : stories.values()) {
            if (kind(s).equals(kind)) {
                seen.addAll(categories(s));
            }
        }
        for (String cat : seen) {
            nodes.add(Backend.map("id", kind + ":" + cat, "name", cat, "entityType", kind));
        }
        return nodes;
    }

    private static boolean inChannel(Map<String, Object> s, String channel) {
        String[] parts = channel.split(":", 2);
        return kind(s).equals(parts[0]) && (parts.length == 1 || categories(s).contains(parts[1]));
    }

    /** "0" stories (type 0, and 2 the official ones), "1" self-stories; "" others (feed threads, type 3) */
    private static String kind(Map<String, Object> s) {
        Object type = s.get("type");
        return "1".equals(type) ? "1" : "0".equals(type) || "2".equals(type) ? "0" : "";
    }

    private static List<String> categories(Map<String, Object> s) {
        List<String> list = new ArrayList<>();
        for (String cat : String.valueOf(s.get("category")).split(",")) {
            if (!cat.isEmpty()) {
                list.add(cat);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> newest() {
        List<Map<String, Object>> list = new ArrayList<>(stories.values());
        Collections.reverse(list);
        return list;
    }

    private static List<Object> mine(String uid, boolean self) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : newest()) {
            if (s.get("creatorid").equals(uid) && kind(s).equals(self ? "1" : "0")) {
                list.add(s);
            }
        }
        return list;
    }

    /** The stories from index on, at most count, as StorysEntity for the viewer. */
    private static List<Object> page(List<Object> list, String index, String count, String viewer) {
        List<Object> out = new ArrayList<>();
        int from = number(index);
        int n = count.isEmpty() ? 10 : number(count);
        for (int i = from; i < list.size() && i < from + n; i++) {
            Map<String, Object> s = (Map<String, Object>) list.get(i);
            Map<String, Object> e = new LinkedHashMap<>(s);
            Set<String> praisers = (Set<String>) e.remove("praisers");
            Map<String, Object> u = Backend.user((String) s.get("creatorid"));
            e.put("creatorname", u == null ? "" : u.get("nick"));
            e.put("creatorportrait", u == null ? "" : u.get("avatar"));
            e.put("praisenum", String.valueOf(praisers.size()));
            e.put("ispraised", praisers.contains(viewer) ? "1" : "0");
            e.put("iscomment", "0");
            out.add(e);
        }
        return out;
    }

    // ---------------------------------------------------------------- square

    private static Map<String, Object> slogan(String uid) {
        for (Map<String, Object> t : topics.values()) {
            if (Boolean.TRUE.equals(t.get("freshman")) && t.get("creatorId").equals(uid)) {
                return t;
            }
        }
        return null;
    }

    private static List<Object> topicPage(List<Map<String, Object>> list, Backend.Call c, boolean byCreation) {
        final String order = c.p("order");
        Collections.reverse(list);
        if (!byCreation) {
            Collections.sort(list, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Long.compare((Long) b.get("wallTime"), (Long) a.get("wallTime"));
                }
            });
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                switch (order) {
                    case "comment":
                        return number(b.get("commentCount")) - number(a.get("commentCount"));
                    case "favor":
                        return ((Set<?>) b.get("favorers")).size() - ((Set<?>) a.get("favorers")).size();
                    case "time":
                        return 0;
                    default:
                        return number(b.get("isPriority")) - number(a.get("isPriority"));
                }
            }
        });
        List<Object> out = new ArrayList<>();
        int from = number(c.p("index"));
        int n = c.p("count").isEmpty() ? 10 : number(c.p("count"));
        for (int i = from; i < list.size() && i < from + n; i++) {
            out.add(topic(list.get(i), c.uid()));
        }
        return out;
    }

    /** SquareListJsonBean.SquareListEntity of topic t for the viewer. */
    static Map<String, Object> topic(Map<String, Object> t, String viewer) {
        Set<?> favorers = (Set<?>) t.get("favorers");
        return Backend.map("topicID", t.get("topicID"), "title", t.get("title"), "content", t.get("content"),
                "createTime", t.get("createTime"), "creator", creator((String) t.get("creatorId"), viewer),
                "images", t.get("images"), "favorCount", String.valueOf(favorers.size()),
                "commentCount", t.get("commentCount"), "isFavor", favorers.contains(viewer) ? "1" : "0",
                "isPriority", t.get("isPriority"));
    }

    private static Map<String, Object> creator(String id, String viewer) {
        Map<String, Object> u = Backend.user(id);
        return Backend.map("id", id, "nickName", u == null ? "" : u.get("nick"),
                "portrait", u == null ? "" : u.get("avatar"), "gender", u == null ? "" : u.get("sex"),
                "isFriend", id.equals(viewer) || FriendApi.friends(id).contains(viewer) ? "1" : "0");
    }

    /** The image urls of a topic: a JSON array of them, or an object holding them ("{}" for none). */
    private static List<String> images(String json) {
        List<String> list = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonArray()) {
                for (JsonElement i : e.getAsJsonArray()) {
                    list.add(i.getAsString());
                }
            } else {
                for (Map.Entry<String, JsonElement> i : e.getAsJsonObject().entrySet()) {
                    list.add(i.getValue().getAsString());
                }
            }
        } catch (RuntimeException e) {
            // no images
        }
        return list;
    }

    // ---------------------------------------------------------------- common

    private static void like(Set<String> likers, String uid, boolean on) {
        if (on) {
            likers.add(uid);
        } else {
            likers.remove(uid);
        }
    }

    /** Seconds since 1970, as the app's DateUtil reads times. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private TabsApi() {
    }
}
