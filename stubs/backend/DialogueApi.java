/*
 * Backend stand-in, the conversations' info for the messages tab (/api/v3/dialogue/info?type=private|group&targets=
 * a,b...), com.velrorix.DB.entity.InfoConEntity for each target known: a user (his nickname and avatar; relation
 * "friend" for the caller's friends), a family's group, an official story's scene or a story's group
 * (StoryApi.groupInfo).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DialogueApi {

    static void register() {
        Backend.on("/api/v3/dialogue/info", c -> {
            List<Object> targets = new ArrayList<>();
            for (String id : c.p("targets").split(",")) {
                Map<String, Object> info;
                if (c.p("type").equals("private")) {
                    Map<String, Object> u = Backend.user(id);
                    info = u == null ? null : Backend.map("id", id, "name", u.get("nick"), "avatar", u.get("avatar"),
                            "relation", FriendApi.friends(c.uid()).contains(id) ? "friend" : "");
                } else {
                    info = FamilyApi.families.containsKey(id) ? family(id) : OfficialApi.scene(id) != null
                            ? scene(id) : StoryApi.groupInfo(id);
                }
                if (info != null) {
                    targets.add(info);
                }
            }
            return Backend.ok("", "targets", targets);
        });
    }

    /** A family's group: relation "family". */
    private static Map<String, Object> family(String id) {
        Map<String, Object> f = FamilyApi.families.get(id);
        return Backend.map("id", id, "name", f.get("name"), "avatar", f.get("avatar"), "relation", "family");
    }

    /** An official story's scene group, named by its group name: relation "official". */
    private static Map<String, Object> scene(String id) {
        Map<String, Object> scene = OfficialApi.scene(id);
        Map<String, Object> s = TabsApi.stories.get(scene.get("storyid"));
        return Backend.map("id", id, "name", scene.get("groupname"), "avatar", s.get("storyimg"),
                "relation", "official", "dramaId", scene.get("storyid"));
    }

    private DialogueApi() {
    }
}
