/*
 * Backend stand-in, reports and the web login:
 * - reports of a user (/ReportPerson, oid), a story or topic (/ReportStory, id) and a family (/ReportFamily, id)
 *   with a reason, kept in memory; one report per user and target;
 * - the web login by QR code (/api/v3/user/qrlogin, the url a push or a scanned code hands the app, with the
 *   code's token in its query): the app confirms with auth, the hex SHA-256 of "rid:password:token:timestamp"
 *   of its account (the password as the app keeps it, com.im.Security's encoding), which logs the web page's
 *   token in as that user, once; or it declines (action "close").
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReportApi {
    private static final List<Map<String, Object>> reports = new ArrayList<>();
    /** web login token -> the uid it logged in, or "" when declined */
    private static final Map<String, String> webLogins = new HashMap<>();

    static void register() {
        Backend.on("/ReportPerson", c -> report(c, "person", c.p("oid"),
                Backend.user(c.p("oid")) != null && !c.p("oid").equals(c.uid())));
        Backend.on("/ReportStory", c -> report(c, "story", c.p("id"),
                TabsApi.stories.containsKey(c.p("id")) || TabsApi.topics.containsKey(c.p("id"))));
        Backend.on("/ReportFamily", c -> report(c, "family", c.p("id"),
                "1".equals(PersonApi.ask("/GetFamilyInfo", c.uid(), "familyid", c.p("id")).get("result"))));
        Backend.on("/api/v3/user/qrlogin", c -> {
            String token = c.p("token");
            if (token.isEmpty() || webLogins.containsKey(token)) {
                return Backend.fail("400", "二维码已失效");
            }
            if (c.p("action").equals("close")) {
                webLogins.put(token, "");
                return Backend.ok("已取消登录");
            }
            for (Map<String, Object> u : Backend.users.values()) {
                if (c.p("auth").equals(sha256(u.get("rid") + ":" + u.get("password") + ":" + token + ":"
                        + c.p("timestamp")))) {
                    webLogins.put(token, (String) u.get("id"));
                    return Backend.ok("登录成功");
                }
            }
            return Backend.fail("401", "登录验证失败");
        });
    }

    private static Object report(Backend.Call c, String kind, String target, boolean exists) {
        if (c.me() == null || !exists) {
            return Backend.rpc(false, "举报对象不存在");
        }
        if (c.p("reason").isEmpty()) {
            return Backend.rpc(false, "请选择举报原因");
        }
        for (Map<String, Object> r : reports) {
            if (r.get("kind").equals(kind) && r.get("target").equals(target) && r.get("uid").equals(c.uid())) {
                return Backend.rpc(false, "你已经举报过了");
            }
        }
        reports.add(Backend.map("kind", kind, "target", target, "uid", c.uid(), "reason", c.p("reason")));
        return Backend.rpc(true, "举报成功");
    }

    private static String sha256(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    private ReportApi() {
    }
}
