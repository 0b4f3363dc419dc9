/*
 * Backend stand-in, the comment threads of the square's topics and of self-stories (the topic server answers
 * result "100", else "101" with a describe):
 * - the gate before posting a topic (/api/v3/topic/check: result 1 once the user has a bound mobile number);
 * - per kind ("topic" for a TabsApi topic, "selfdrama" for a TabsApi story, each under /api/v3/<kind>/comment):
 *   the thread (/list: the topic or story, as com.velrorix.JsonBean.SquareListJsonBean.SquareListEntity, and its
 *   floors), a new floor or a reply to a floor (POST, commentId names the floor, toUid whom the reply answers),
 *   one floor with its replies (/floor) and a report of a comment (/report, once per user and comment);
 * - the square notices of new comments, handed to TabsApi.topicNotices for the commented user.
 * Comments are com.velrorix.JsonBean.TopicDetailsJsonBean.CommentEntity.
 */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TopicApi {
    /** comment id -> comment (kind, subject id, uid, content, time; floor number or parent floor id, toUid) */
    private static final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
    /** "uid commentId" of each report */
    private static final Set<String> reports = new HashSet<>();
    private static int lastComment = 1000;

    static void register() {
        Backend.on("/api/v3/topic/check", c -> c.me() != null && c.me().get("phone") != null
                ? Backend.map("result", 1, "describe", "") : Backend.map("result", 0, "describe", "发布话题需要先绑定手机号"));
        for (final String kind : new String[]{"topic", "selfdrama"}) {
            String base = "/api/v3/" + kind + "/comment";
            Backend.on(base + "/list", c -> {
                Map<String, Object> subject = subject(kind, c.p("id"), c.uid());
                if (subject == null) {
                    return fail(kind.equals("topic") ? "话题不存在" : "戏不存在");
                }
                List<Object> floors = new ArrayList<>();
                for (Map<String, Object> m : comments.values()) {
                    if (m.get("kind").equals(kind) && m.get("subject").equals(c.p("id")) && m.get("parent") == null) {
                        floors.add(entity(m, false));
                    }
                }
                return Backend.map("result", "100", "topic", subject, "comments", floors);
            });
            Backend.on(base, c -> post(kind, c));
            Backend.on(base + "/floor", c -> {
                Map<String, Object> m = comments.get(c.p("commentId"));
                return m == null || !m.get("kind").equals(kind) ? fail("评论不存在")
                        : Backend.map("result", "100", "comment", entity(m, true));
            });
            Backend.on(base + "/report", c -> {
                Map<String, Object> m = comments.get(c.p("commentId"));
                if (c.me() == null || m == null || !m.get("kind").equals(kind)) {
                    return fail("评论不存在");
                }
                if (c.p("reason").isEmpty()) {
                    return fail("请选择举报原因");
                }
                return reports.add(c.uid() + " " + c.p("commentId")) ? Backend.map("result", "100", "describe", "举报成功")
                        : fail("你已经举报过该评论");
            });
        }
    }

    private static Object post(String kind, Backend.Call c) {
        String content = c.p("content").trim();
        if (c.me() == null) {
            return fail("请先登录");
        }
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        Map<String, Object> target = kind.equals("topic") ? TabsApi.topics.get(c.p("id")) : TabsApi.stories.get(c.p("id"));
        Map<String, Object> floor = comments.get(c.p("commentId"));
        if (target == null) {
            return fail(kind.equals("topic") ? "话题不存在" : "戏不存在");
        }
        if (!c.p("commentId").isEmpty() && (floor == null || !floor.get("subject").equals(c.p("id"))
                || !floor.get("kind").equals(kind) || floor.get("parent") != null)) {
            return fail("评论不存在");
        }
        Map<String, Object> m = Backend.map("commentId", String.valueOf(++lastComment), "kind", kind,
                "subject", c.p("id"), "uid", c.uid(), "content", content, "createTime", now());
        if (floor == null) {
            int n = 1;
            for (Map<String, Object> other : comments.values()) {
                n += other.get("kind").equals(kind) && other.get("subject").equals(c.p("id"))
                        && other.get("parent") == null ? 1 : 0;
            }
            m.put("floor", String.valueOf(n));
        } else {
            m.put("parent", floor.get("commentId"));
            m.put("toUid", Backend.user(c.p("toUid")) != null ? c.p("toUid") : floor.get("uid"));
        }
        comments.put((String) m.get("commentId"), m);
        String countKey = kind.equals("topic") ? "commentCount" : "commentnum";
        target.put(countKey, String.valueOf(number(target.get(countKey)) + 1));

        // the square notices: "0" a floor to the topic's or story's author, "1" a reply to the floor's, "2" to
        // the author of the reply answered
        String owner = (String) (kind.equals("topic") ? target.get("creatorId") : target.get("creatorid"));
        String topicType = kind.equals("topic") ? "2" : "1".equals(target.get("type")) ? "1" : "0";
        if (floor == null) {
            notice(owner, "0", topicType, target, m, (String) m.get("commentId"));
        } else {
            notice((String) floor.get("uid"), "1", topicType, target, m, (String) floor.get("commentId"));
            if (!m.get("toUid").equals(floor.get("uid"))) {
                notice((String) m.get("toUid"), "2", topicType, target, m, (String) floor.get("commentId"));
            }
        }
        return Backend.map("result", "100", "comment", entity(m, false));
    }

    private static void notice(String to, String type, String topicType, Map<String, Object> target,
                               Map<String, Object> m, String floorId) {
        if (to == null || to.equals(m.get("uid"))) {
            return;
        }
        Map<String, Object> from = Backend.user((String) m.get("uid"));
        List<Map<String, Object>> list = TabsApi.topicNotices.get(to);
        if (list == null) {
            list = new ArrayList<>();
            TabsApi.topicNotices.put(to, list);
        }
        list.add(Backend.map("uid", m.get("uid"), "name", from.get("nick"), "portrait", from.get("avatar"),
                "type", type, "topicType", topicType, "topicId", m.get("subject"), "topicName", target.get("title"),
                "commentId", floorId, "datetime", m.get("createTime"), "isRead", "0"));
    }

    /** The topic or story commented on, for the viewer; null if there is none. */
    private static Map<String, Object> subject(String kind, String id, String viewer) {
        if (kind.equals("topic")) {
            Map<String, Object> t = TabsApi.topics.get(id);
            return t == null ? null : TabsApi.topic(t, viewer);
        }
        Map<String, Object> s = TabsApi.stories.get(id);
        return s == null ? null : Backend.map("topicID", id, "title", s.get("title"), "content", s.get("intro"),
                "createTime", s.get("createtime"), "creator", person((String) s.get("creatorid")),
                "commentCount", s.get("commentnum"));
    }

    /** A comment as the app reads it; a floor with its replies when asked. */
    private static Map<String, Object> entity(Map<String, Object> m, boolean withReplies) {
        Map<String, Object> e = Backend.map("commentId", m.get("commentId"), "creator", person((String) m.get("uid")),
                "content", m.get("content"), "createTime", m.get("createTime"));
        if (m.get("parent") != null) {
            e.put("toNickName", person((String) m.get("toUid")).get("nickName"));
            return e;
        }
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> r : comments.values()) {
            if (m.get("commentId").equals(r.get("parent"))) {
                replies.add(entity(r, false));
            }
        }
        e.put("floor", m.get("floor"));
        e.put("replyCount", String.valueOf(replies.size()));
        if (withReplies) {
            e.put("replies", replies);
        }
        return e;
    }

    private static Map<String, Object> person(String id) {
        Map<String, Object> u = Backend.user(id);
        return Backend.map("id", id, "nickName", u == null ? "" : u.get("nick"), "portrait", u == null ? "" : u.get("avatar"));
    }

    private static Map<String, Object> fail(String describe) {
        return Backend.map("result", "101", "describe", describe);
    }

    /** Seconds since 1970, as the app's DateUtil reads times. */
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

    private TopicApi() {
    }
}
