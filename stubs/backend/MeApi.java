/*
 * Backend stand-in, "me" area: feedback (/SendCustomProblem, kept in memory) and the role applications to a
 * user's stories (/GetMyStoryRoleApplications_v2, read as com.velrorix.JsonBean.MyRoleAuditsJsonBean) with their
 * review (/api/v3/drama/role/review, com.im.entity.EnResultRole). An application is made by addRoleApply (for
 * the stories area to call when a role is applied for); it waits with status "2", then is "1" (agreed) or "0".
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MeApi {
    static final List<Map<String, Object>> feedback = new ArrayList<>();
    private static final List<Map<String, Object>> applies = new ArrayList<>();
    private static long lastApplyId = 0;

    static void register() {
        Backend.on("/SendCustomProblem", c -> {
            if (c.p("content").isEmpty()) {
                return Backend.rpc(false, "内容不能为空");
            }
            feedback.add(Backend.map("uid", c.uid(), "content", c.p("content"), "qqno", c.p("qqno")));
            return Backend.rpc(true, "提交成功");
        });
        Backend.on("/GetMyStoryRoleApplications_v2", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : applies) {
                if (a.get("owner").equals(c.uid())) {
                    Map<String, Object> u = Backend.user((String) a.get("uid"));
                    list.add(Backend.map("id", a.get("id"), "type", "role_apply", "status", a.get("status"),
                            "uid", a.get("uid"), "nick", u.get("nick"), "avatar", u.get("avatar"), "sex", u.get("sex"),
                            "dramaId", a.get("dramaId"), "dramaName", a.get("dramaName"), "role", a.get("role"),
                            "time", a.get("time")));
                }
            }
            return Backend.rpc(true, "", "list", list);
        });
        Backend.on("/api/v3/drama/role/review", c -> {
            for (Map<String, Object> a : applies) {
                if (String.valueOf(a.get("id")).equals(c.p("applyid")) && a.get("owner").equals(c.uid())) {
                    if (!"2".equals(a.get("status"))) {
                        return Backend.fail("400", "该申请已处理");
                    }
                    a.put("status", c.p("approved").equals("1") ? "1" : "0");
                    return Backend.ok("", "info", Backend.map("groupId", a.get("dramaId"), "roleType", "",
                            "roleName", a.get("role")));
                }
            }
            return Backend.fail("404", "申请不存在");
        });
    }

    /** A pending application of applicant for role in the story dramaId of owner; returns its id. */
    public static long addRoleApply(String owner, String applicant, String dramaId, String dramaName, String role) {
        synchronized (Backend.class) {
            long id = ++lastApplyId;
            applies.add(Backend.map("id", id, "owner", owner, "uid", applicant, "dramaId", dramaId,
                    "dramaName", dramaName, "role", role, "status", "2",
                    "time", (int) (System.currentTimeMillis() / 1000)));
            return id;
        }
    }

    private MeApi() {
    }
}
