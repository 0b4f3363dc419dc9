package com.im.feed;

import com.google.gson.JsonParser;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultFeed;
import com.im.entity.EnResultFeedComments;
import com.im.entity.EnResultFeedCreate;
import com.im.entity.FeedEntity.FeedComment;
import com.velrorix.JsonBean.SquareNoticeListJsonBean;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed calls of the feed fragments, as they send them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {

    @Test
    public void aReplyAsARoleAppearsInItsThreadAndLikesTurnOver() throws Exception {
        LocalBackend.start();
        Calls.login("编辑");
        JSONObject drama = new JSONObject(Calls.put("http://app.example/admin/feed", JsonParser.parseString(
                "{title:'颁奖夜',content:'<p>红毯</p>',roles:[{name:'影帝'},{name:'记者'}]}"), String.class));
        String dramaId = drama.getString("dramaId");
        String star = drama.getJSONArray("roleids").getString(0);
        String reporter = drama.getJSONArray("roleids").getString(1);

        String author = Calls.login("阿星");
        EnResultFeedCreate text = Calls.put("http://star.service.example/api/v5/drama/text/create",
                params("dramaId", dramaId, "roleId", star, "content", "感谢大家"), EnResultFeedCreate.class);
        assertTrue(text.isResultOk());
        assertFalse(Calls.put("http://star.service.example/api/v5/drama/text/create",
                params("dramaId", dramaId, "roleId", "0", "content", "没有角色"), EnResultFeedCreate.class).isResultOk());

        Calls.login("小记");
        assertTrue(Calls.put("http://api.example/api/v5/drama/text/floor/create", params("dramaId", dramaId,
                "roleId", reporter, "textId", "" + text.textId, "content", "获奖感言？"), EnResultFeedCreate.class)
                .isResultOk());
        String get = "http://api.example/api/v5/drama/text/get?textId=" + text.textId;
        EnResultFeedComments thread = Calls.get(get, EnResultFeedComments.class);
        assertEquals(1, thread.text.textNum);
        FeedComment reply = thread.text.textFloor.get(0);
        assertEquals("记者", reply.roleName);
        assertEquals("小记", reply.nick);
        assertEquals("获奖感言？", reply.content);
        assertEquals("影帝", Calls.get("http://star.service.example/api/v5/drama/get?dramaId=" + dramaId,
                EnResultFeed.class).text.text.get(0).roleName);

        String praise = "http://api.example/api/v5/drama/text/praise?textId=" + text.textId;
        assertTrue(Calls.get(praise, EnResultBase.class).isResultOk());
        assertEquals("1", Calls.get(get, EnResultFeedComments.class).text.isPraise);
        Calls.get(praise, EnResultBase.class);
        assertEquals(0, Calls.get(get, EnResultFeedComments.class).text.praiseNum);

        // the author is told of the reply, on the messages tab's comment list
        Calls.login(author, "阿星");
        SquareNoticeListJsonBean notices = Calls.get("http://api.example/api/v3/topic/notify/list?uid=" + author,
                SquareNoticeListJsonBean.class);
        assertEquals("3", notices.getSquareNoticeList().get(0).getTopicType());
        assertEquals("" + text.textId, notices.getSquareNoticeList().get(0).getTextId());
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
