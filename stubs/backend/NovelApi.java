/*
 * Backend stand-in, novels (文斗, /api/v3/udon): a novel (name, cover surface_plot, category: its type and
 * category ids joined by ",", read back as a list of names, the ids being the names that HomeApi's
 * /api/v2/drama/category lists), its roles (a name once per novel; role id "0", the narrator, is the app's own)
 * and its text, a list of {role_id, content} that /text/batchCreate replaces as a whole and /text/list reads
 * back. Only the author changes a novel; /novel/applyToUdon hands in one that has text for publishing.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NovelApi {
    /** novel id -> name, surface_plot, category, uid, roles (role id -> name), text, applied */
    private static final Map<String, Map<String, Object>> novels = new LinkedHashMap<>();
    private static int lastId = 0;

    static void register() {
        Backend.on("/api/v3/udon/novel/create", c -> {
            if (c.me() == null) {
                return Backend.fail("401", "登录状态异常");
            }
            String id = String.valueOf(++lastId);
            Map<String, Object> n = Backend.map("id", id, "uid", c.uid(), "roles", new LinkedHashMap<String, String>(),
                    "text", new ArrayList<Object>(), "applied", false);
            novels.put(id, n);
            return setNovel(n, c);
        });
        Backend.on("/api/v3/udon/novel/update", c -> {
            Map<String, Object> n = mine(c, c.p("id"));
            return n == null ? Backend.fail("404", "小说不存在") : setNovel(n, c);
        });
        Backend.on("/api/v3/udon/novel/info", c -> {
            Map<String, Object> n = novels.get(c.p("novelId"));
            return n == null ? Backend.fail("404", "小说不存在") : Backend.ok("", "info", Backend.map("id", n.get("id"),
                    "name", n.get("name"), "surface_plot", n.get("surface_plot"),
                    "category", Arrays.asList(((String) n.get("category")).split(","))));
        });
        Backend.on("/api/v3/udon/novel/applyToUdon", c -> {
            Map<String, Object> n = mine(c, c.p("novel_id"));
            if (n == null) {
                return Backend.fail("404", "小说不存在");
            }
            if (((List<?>) n.get("text")).isEmpty()) {
                return Backend.fail("400", "小说还没有内容");
            }
            n.put("applied", true);
            return Backend.ok("申请提交成功");
        });

        Backend.on("/api/v3/udon/role/create", c -> setRole(c, null));
        Backend.on("/api/v3/udon/role/update", c -> setRole(c, c.p("roleId")));
        Backend.on("/api/v3/udon/role/delete", c -> {
            for (Map<String, Object> n : novels.values()) {
                if (roles(n).containsKey(c.p("roleId")) && n.get("uid").equals(c.uid())) {
                    roles(n).remove(c.p("roleId"));
                    return Backend.ok("删除成功");
                }
            }
            return Backend.fail("404", "角色不存在");
        });
        Backend.on("/api/v3/udon/role/list", c -> {
            Map<String, Object> n = novels.get(c.p("novelId"));
            if (n == null) {
                return Backend.fail("404", "小说不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> r : roles(n).entrySet()) {
                list.add(Backend.map("id", r.getKey(), "name", r.getValue()));
            }
            return Backend.ok("", "list", list);
        });

        Backend.on("/api/v3/udon/text/batchCreate", c -> {
            Map<String, Object> n = mine(c, c.p("novel_id"));
            if (n == null) {
                return Backend.fail("404", "小说不存在");
            }
            List<Object> text = new ArrayList<>();
            JsonElement list = c.json == null ? null : c.json.getAsJsonObject().get("list");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    text.add(Backend.map("role_id", str(e.getAsJsonObject(), "role_id"),
                            "content", str(e.getAsJsonObject(), "content")));
                }
            }
            n.put("text", text);
            return Backend.ok("保存成功");
        });
        Backend.on("/api/v3/udon/text/list", c -> {
            Map<String, Object> n = novels.get(c.p("novelId"));
            return n == null ? Backend.fail("404", "小说不存在") : Backend.ok("", "list", n.get("text"));
        });
    }

    private static Object setNovel(Map<String, Object> n, Backend.Call c) {
        if (c.p("name").trim().isEmpty() || c.p("category").isEmpty()) {
            return Backend.fail("400", "请填写小说名和类别");
        }
        Backend.put(n, "name", c.p("name"), "surface_plot", c.p("surface_plot"), "category", c.p("category"));
        return Backend.ok("", "id", n.get("id"));
    }

    /** A new role (id null) or a renamed one of the novel novel_id, by its author; a name is used once. */
    private static Object setRole(Backend.Call c, String id) {
        Map<String, Object> n = mine(c, c.p("novel_id"));
        String name = c.p("name");
        if (n == null || id != null && !roles(n).containsKey(id)) {
            return Backend.fail("404", "角色不存在");
        }
        if (name.trim().isEmpty()) {
            return Backend.fail("400", "请填写角色名");
        }
        if (roles(n).containsValue(name) && !name.equals(roles(n).get(id))) {
            return Backend.fail("400", "该角色名已存在");
        }
        String roleId = id == null ? String.valueOf(++lastId) : id;
        roles(n).put(roleId, name);
        return Backend.ok("", "id", roleId);
    }

    /** The novel if the caller wrote it, else null. */
    private static Map<String, Object> mine(Backend.Call c, String id) {
        Map<String, Object> n = novels.get(id);
        return n != null && n.get("uid").equals(c.uid()) ? n : null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> roles(Map<String, Object> n) {
        return (Map<String, String>) n.get("roles");
    }

    private NovelApi() {
    }
}
