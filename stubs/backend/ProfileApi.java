/*
 * Backend stand-in, profile area: a user's home info (/api/v3/user/detail, read as com.im.entity.UserInfoResult)
 * from the user's record, with the figure, level, pet and home grid that PersonApi keeps.
 */
package backend;

import java.util.Map;

final class ProfileApi {

    static void register() {
        Backend.on("/api/v3/user/detail", c -> {
            Map<String, Object> u = Backend.user(c.p("uid"));
            if (u == null) {
                return Backend.fail("404", "用户不存在");
            }
            return Backend.ok("", "info", info(u, c.uid()), "grid", PersonApi.grid(u));
        });
    }

    /** UserInfoModel.InfoType of user u as seen by user viewer. */
    static Map<String, Object> info(Map<String, Object> u, String viewer) {
        String id = (String) u.get("id");
        int sex = number(u.get("sex"));
        Map<String, Object> person = Backend.map("id", id, "nickname", u.get("nick"), "portrait", u.get("avatar"),
                "gender", sex, "intro", u.get("intro"),
                "isfriend", id.equals(viewer) || FriendApi.friends(id).contains(viewer) ? "1" : "0");
        person.putAll(NoticeApi.masterStatus(id, viewer));
        return PersonApi.extend(Backend.map("id", Integer.valueOf(id), "sex", sex, "type", 0,
                "avatar", u.get("avatar"), "pic", "", "nick", u.get("nick"), "interesting", "",
                "intro", u.get("intro"), "state", "normal", "type_name", "",
                "personinfo", person), u);
    }

    private static int number(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private ProfileApi() {
    }
}
