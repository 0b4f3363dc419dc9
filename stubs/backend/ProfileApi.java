/*
 * Backend stand-in, profile area: a user's home info (/api/v3/user/detail, read as com.im.entity.UserInfoResult)
 * from the user's record. A new user starts at level 0 with a pet egg; the home grid holds no entries.
 */
package backend;

import java.util.ArrayList;
import java.util.Map;

final class ProfileApi {

    static void register() {
        Backend.on("/api/v3/user/detail", c -> {
            Map<String, Object> u = Backend.user(c.p("uid"));
            if (u == null) {
                return Backend.fail("404", "用户不存在");
            }
            return Backend.ok("", "info", info(u, c.uid()), "grid", new ArrayList<Object>());
        });
    }

    /** UserInfoModel.InfoType of user u as seen by user viewer. */
    static Map<String, Object> info(Map<String, Object> u, String viewer) {
        String id = (String) u.get("id");
        int sex = number(u.get("sex"));
        Map<String, Object> person = Backend.map("id", id, "nickname", u.get("nick"), "portrait", u.get("avatar"),
                "gender", sex, "intro", u.get("intro"),
                "isfriend", id.equals(viewer) || FriendApi.friends(id).contains(viewer) ? "1" : "0");
        return Backend.map("id", Integer.valueOf(id), "sex", sex, "type", 0, "word_count", 0,
                "avatar", u.get("avatar"), "pic", "", "nick", u.get("nick"), "interesting", "",
                "intro", u.get("intro"), "state", "normal", "type_name", "",
                "level", Backend.map("num", 0, "score", 0, "min", 0, "max", 100, "alerted", false,
                        "login7", 0, "login21", 0),
                "pet", Backend.map("pet", "", "state", "egg", "login7", 0),
                "personinfo", person);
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
