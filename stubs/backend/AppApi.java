/*
 * Backend stand-in, app area: the server status that the start-up check asks for (GET /api/v3/server/status,
 * answering "available"), the latest app package (none is published, so the reply means "no update"), the
 * splash picture (none is published), the first-start reports, and the push registration of a device's client
 * id for a user.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppApi {
    /** user id -> push client id */
    private static final Map<String, String> pushClients = new HashMap<>();
    /** the first-start reports: device id -> the uids reported (uid "0": the first start of the app) */
    private static final Map<String, List<String>> firsts = new HashMap<>();

    static void register() {
        Backend.on("/api/v3/server/status", c -> Backend.ok("", "status", "available"));
        Backend.on("/GetLatestPackageInfo", c -> Backend.rpc(false, "当前已是最新版本"));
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
        Backend.on("/unregister_push", c -> {
            pushClients.remove(c.p("user_id"));
            return Backend.ok("");
        });
    }

    private AppApi() {
    }
}
