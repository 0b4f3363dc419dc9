/*
 * Backend stand-in, the recommended page and discovery, all from the stories and users kept (TabsApi.stories,
 * Backend.users):
 * - banners (/api/v2/home/banner, com.velrorix.JsonBean.BannersJsonBean, result "1"): the most liked stories that
 *   have a picture, newest first among equals; an official story ("2") opens its play by a yuxi:// link;
 * - the selected contents (/api/v3/home/recommand, RecommandJsonBean, "200"): official stories, the stories
 *   recommended to the recruiting section (/RecommendStory, latest first), the most liked stories, the newest
 *   self-stories and the feed dramas;
 * - searches: stories by name or id (/api/v2/drama/search, SearchBean) and users by nickname or id
 *   (/SearchPerson, "personlist");
 * - the story categories that the stories name (/api/v2/drama/category, "list" of {id, name}) and the texts of
 *   the invitation to share (/api/v2/share/text) and of the new user's first topic (/api/v2/topic/template).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeApi {
    private static final int SECTION = 6;
    /** story id -> the recommendation (uid, content), the latest last */
    private static final Map<String, Map<String, Object>> recommended = new LinkedHashMap<>();

    static void register() {
        Backend.on("/api/v2/home/banner", c -> {
            List<Object> banners = new ArrayList<>();
            for (Map<String, Object> s : liked()) {
                if (!String.valueOf(s.get("storyimg")).isEmpty() && banners.size() < 5) {
                    boolean official = "2".equals(s.get("type"));
                    banners.add(Backend.map("id", s.get("storyid"), "banner_title", s.get("title"),
                            "banner_portrait", s.get("storyimg"), "isurl", official ? "1" : "0",
                            "url", official ? "yuxi://officialStory/" + s.get("storyid") : "",
                            "storyid", s.get("storyid"), "isselfstory", "1".equals(s.get("type")) ? "1" : "0",
                            "relation", "", "type", s.get("type")));
                }
            }
            return Backend.map("result", "1", "bannaers", banners, "notice", Backend.map("content", "", "url", ""));
        });
        Backend.on("/api/v3/home/recommand", c -> {
            List<Map<String, Object>> recruits = new ArrayList<>();
            for (String id : recommended.keySet()) {
                if (TabsApi.stories.containsKey(id)) {
                    recruits.add(0, TabsApi.stories.get(id));
                }
            }
            return Backend.ok("", "selectedcontents", Arrays.asList(
                    section("2", "官方剧", ofType(newest(), "2"), c.uid()),
                    section("0", "招募", recruits, c.uid()),
                    section("0", "热门", ofType(liked(), "0"), c.uid()),
                    section("1", "自戏库", ofType(newest(), "1"), c.uid()),
                    section("3", "推荐", ofType(newest(), "3"), c.uid())));
        });
        Backend.on("/RecommendStory", c -> {
            if (c.me() == null || !TabsApi.stories.containsKey(c.p("storyid"))) {
                return Backend.rpc(false, "戏不存在");
            }
            recommended.remove(c.p("storyid"));
            recommended.put(c.p("storyid"), Backend.map("uid", c.uid(), "content", c.p("content")));
            return Backend.rpc(true, "推荐成功");
        });
        Backend.on("/api/v2/drama/search", c -> {
            List<Object> list = new ArrayList<>();
            String cond = c.p("cond").trim();
            for (Map<String, Object> s : newest()) {
                if (!cond.isEmpty() && (s.get("title").toString().contains(cond) || s.get("storyid").equals(cond))) {
                    list.add(card(s, c.uid()));
                }
            }
            return Backend.map("result", "1", "storys", list);
        });
        Backend.on("/SearchPerson", c -> {
            List<Object> list = new ArrayList<>();
            String cond = c.p("cond").trim();
            for (Map<String, Object> u : Backend.users.values()) {
                if (!cond.isEmpty() && (String.valueOf(u.get("nick")).contains(cond) || u.get("id").equals(cond))) {
                    list.add(Backend.map("id", u.get("id"), "name", u.get("nick"), "gender", u.get("sex"),
                            "portrait", u.get("avatar"),
                            "isfriend", FriendApi.friends(c.uid()).contains(u.get("id")) ? "1" : "0"));
                }
            }
            return Backend.rpc(true, "", "personlist", list);
        });
        Backend.on("/api/v2/drama/category", c -> {
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, Object> s : TabsApi.stories.values()) {
                for (String cat : String.valueOf(s.get("category")).split(",")) {
                    if (!cat.trim().isEmpty()) {
                        names.add(cat.trim());
                    }
                }
            }
            List<Object> list = new ArrayList<>();
            for (String name : names) {
                list.add(Backend.map("id", name, "name", name));
            }
            return Backend.map("list", list);
        });
        Backend.on("/api/v2/share/text", c -> Backend.map("result", Backend.map(
                "invite_share", "#语C群宣# 欢迎加入《%s》剧组，剧情简介：%s。",
                "invite_title", "邀请好友一起来玩",
                "invite_intro", "邀请好友加入剧组\n一起写戏\n一起聊天")));
        Backend.on("/api/v2/topic/template", c -> Backend.map("title", "扩列宣言", "intro", "",
                "sayhello", "欢迎勾搭~"));
    }

    private static Map<String, Object> section(String type, String title, List<Map<String, Object>> stories,
                                               String viewer) {
        List<Object> cards = new ArrayList<>();
        for (int i = 0; i < stories.size() && i < SECTION; i++) {
            cards.add(card(stories.get(i), viewer));
        }
        return Backend.map("selectedtype", type, "selectedtypetitle", title, "storys", cards);
    }

    /** A story as the lists show it to the viewer (HotBean.StorysEntity, with its group). */
    static Map<String, Object> card(Map<String, Object> s, String viewer) {
        Map<String, Object> e = new LinkedHashMap<>();
        for (Map.Entry<String, Object> k : s.entrySet()) {
            if (k.getValue() instanceof String) {
                e.put(k.getKey(), k.getValue());
            }
        }
        Set<?> praisers = (Set<?>) s.get("praisers");
        Map<String, Object> u = Backend.user((String) s.get("creatorid"));
        e.put("storygroupid", s.get("groupid"));
        e.put("creatorname", u == null ? "" : u.get("nick"));
        e.put("creatorportrait", u == null ? "" : u.get("avatar"));
        e.put("praisenum", String.valueOf(praisers.size()));
        e.put("ispraised", praisers.contains(viewer) ? "1" : "0");
        e.put("iscomment", "0");
        return e;
    }

    private static List<Map<String, Object>> newest() {
        List<Map<String, Object>> list = new ArrayList<>(TabsApi.stories.values());
        Collections.reverse(list);
        return list;
    }

    /** The stories, most liked first, newest first among equals. */
    private static List<Map<String, Object>> liked() {
        List<Map<String, Object>> list = newest();
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return ((Set<?>) b.get("praisers")).size() - ((Set<?>) a.get("praisers")).size();
            }
        });
        return list;
    }

    private static List<Map<String, Object>> ofType(List<Map<String, Object>> list, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : list) {
            if (type.equals(s.get("type"))) {
                out.add(s);
            }
        }
        return out;
    }

    private HomeApi() {
    }
}
