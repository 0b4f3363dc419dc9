/*
 * Backend stand-in, the conversations' info for the messages tab (/api/v3/dialogue/info?type=private|group&targets=
 * a,b...), com.velrorix.DB.entity.InfoConEntity for each target known: a user (his nickname and avatar; relation
 * "friend" for the caller's friends), a family's group, an official story's scene or a story's group
 * (StoryApi.groupInfo). An admin entry sends an IM text as a user's chat would (say): POST /admin/im/say (from,
 * to: user ids, or a group id; type private|group; extra: the chats' message type, "chat" (the default) or
 * "family" for a family's group; text), e.g. through the backend's port as a proxy:
 * curl -x 127.0.0.1:PORT -d '{from:"10006",to:"10001",type:"private",text:"晚上好"}' http://api.example/admin/im/say
 */
package backend;

import android.net.Uri;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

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
        Backend.on("/admin/im/say", c -> {
            say(c.p("from"), Conversation.ConversationType.valueOf(c.p("type").toUpperCase()), c.p("to"),
                    c.p("extra").isEmpty() ? "chat" : c.p("extra"), c.p("text"));
            return Backend.ok("");
        });
    }

    /**
     * A text message of user from to target, with the sender and the extra type as the app's chat sends them; the
     * IM stand-in hands it to a connected receiver's app on the main thread.
     */
    static void say(String from, Conversation.ConversationType type, String target, String extraType, String text) {
        TextMessage m = TextMessage.obtain(text);
        m.setUserInfo(new UserInfo(from, (String) Backend.user(from).get("nick"), Uri.parse("")));
        m.setExtra("{\"type\":\"" + extraType + "\"}");
        IMStore.deliver(from, type, target, m);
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
