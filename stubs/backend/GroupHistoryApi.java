/*
 * Backend stand-in, a group's message history as the RPC server gives it (/GetGroupHistoryMsg {uid, groupid,
 * frommsgid, count}): the newest count text messages of the group (older than frommsgid unless it is "0"), as the
 * asking member's copy at the IM stand-in holds them, oldest first, each {msgid, senderid, sendertime (s),
 * content (Base64 of the UTF-8 text, which com.im.Security.DecryptMsg decodes)}.
 */
package backend;

import io.rong.imlib.IMGroupHistory;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class GroupHistoryApi {

    static void register() {
        Backend.on("/GetGroupHistoryMsg", c -> {
            if (c.me() == null) {
                return Backend.rpc(false, "登录状态异常");
            }
            int from = c.p("frommsgid").isEmpty() ? 0 : Integer.parseInt(c.p("frommsgid"));
            List<Object> list = new ArrayList<>();
            for (Message m : IMGroupHistory.of(c.uid(), c.p("groupid"))) {
                if (m.getContent() instanceof TextMessage && (from == 0 || m.getMessageId() < from)) {
                    String text = ((TextMessage) m.getContent()).getContent();
                    list.add(Backend.map("msgid", String.valueOf(m.getMessageId()), "senderid", m.getSenderUserId(),
                            "sendertime", String.valueOf(m.getSentTime() / 1000),
                            "content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
                }
            }
            int count = c.p("count").isEmpty() ? 10 : Integer.parseInt(c.p("count"));
            return Backend.rpc(true, "", "msglist", list.subList(Math.max(0, list.size() - count), list.size()));
        });
    }

    private GroupHistoryApi() {
    }
}
