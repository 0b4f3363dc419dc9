/*
 * Backend stand-in, app area: the server status that the start-up check asks for (GET /api/v3/server/status:
 * "available", or "maintain" with the time it ends), the latest app package (until one is published the reply
 * means "no update"), the splash picture (none is published), the first-start reports, and the push
 * registration of a device's client id for a user, and the error logs the app uploads.
 * Plain admin endpoints change the first two: POST /admin/server/status (status, time) and POST /admin/package
 * (versioncode, versionnumber, desc, downurl, mustflag); POST /admin/push (uid, payload) pushes a payload to the
 * client id that user registered (through the push stand-in), e.g. through the backend's port as a proxy:
 * curl -x 127.0.0.1:PORT -d '{status:"maintain",time:"今晚22:00"}' http://api.example/admin/server/status
 */
package backend;

import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppApi {
    /** user id -> push client id */
    private static final Map<String, String> pushClients = new HashMap<>();
    /** the first-start reports: device id -> the uids reported (uid "0": the first start of the app) */
    private static final Map<String, List<String>> firsts = new HashMap<>();
    private static Map<String, Object> status = Backend.map("status", "available");
    /** the uploaded error logs: uid -> file name -> content */
    private static final Map<String, Map<String, String>> logs = new HashMap<>();
    /** the published package (GetLatestPackageInfo's pkginfo), or null */
    private static Map<String, Object> pkg;

    static void register() {
        Backend.on("/api/v3/server/status", c -> Backend.put(Backend.ok(""), "status", status.get("status"),
                "time", status.get("time")));
        Backend.on("/admin/server/status", c -> {
            status = Backend.map("status", c.p("status"), "time", c.p("time"));
            return Backend.ok("");
        });
        Backend.on("/GetLatestPackageInfo", c -> pkg == null ? Backend.rpc(false, "当前已是最新版本")
                : Backend.rpc(true, "", "pkginfo", pkg));
        Backend.on("/admin/package", c -> {
            pkg = Backend.map("versioncode", c.p("versioncode"), "versionnumber", c.p("versionnumber"),
                    "desc", c.p("desc"), "downurl", c.p("downurl"), "mustflag", c.p("mustflag"));
            return Backend.ok("");
        });
        Backend.on("/api/v3/splash", c -> Backend.ok("", "img", "", "start", 0, "end", 0));
        Backend.on("/api/v3/stat/first", c -> {
            if (!firsts.containsKey(c.p("device_id"))) {
                firsts.put(c.p("device_id"), new ArrayList<String>());
            }
            firsts.get(c.p("device_id")).add(c.p("uid"));
            return Backend.ok("");
        });
        Backend.on("/register_push", c -> {
            pushClients.put(c.p("user_id"), c.p("client_id"));
            return Backend.ok("");
        });
        Backend.on("/api/v3/log/upload", c -> {
            if (!logs.containsKey(c.p("uid"))) {
                logs.put(c.p("uid"), new HashMap<String, String>());
            }
            logs.get(c.p("uid")).put(c.p("name"), c.p("content"));
            return Backend.ok("");
        });
        Backend.on("/admin/push", c -> PushManager.push(pushClients.get(c.p("uid")),
                c.p("payload").getBytes(StandardCharsets.UTF_8)) ? Backend.ok("") : Backend.fail("404", "未注册推送"));
        Backend.on("/unregister_push", c -> {
            pushClients.remove(c.p("user_id"));
            return Backend.ok("");
        });
    }

    private AppApi() {
    }
}
