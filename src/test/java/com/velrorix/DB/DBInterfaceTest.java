/*
 * Exercises DBInterface, the per-user database singleton, together with CommentsManager, which
 * reads and updates comment notices through it. Before every test the database is switched to one
 * user with initDbHelp, so each test reads only that user's data. The tests cover how notices
 * change unread counts when opened or removed, fetching a notice from the local backend, looking
 * up expression rows whose labels repeat, and replacing rows that share a key.
 */
package com.velrorix.DB;

import android.content.Context;

import com.im.basemng.CommentsManager;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.entity.LastChatEntity;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBInterfaceTest {

    /**
     * Builds a notice carrying only a comment id and a time. The times decide the order
     * CommentsManager lists them in.
     */
    private static SquareNoticeEntity notice(String commentId, long time) {
        SquareNoticeEntity n = new SquareNoticeEntity();
        n.setCommentId(commentId);
        n.setTimeCount(time);
        return n;
    }

    @Test
    public void commentNoticesAreReadAndRemovedThroughTheCommentList() {
        DBInterface db = DBInterface.instance();
        // Selects the database for user 101. Everything that follows, including CommentsManager,
        // reads that user's data.
        db.initDbHelp(RuntimeEnvironment.getApplication(), 101);
        // what CommentsManager stores after fetching the notice list
        db.batchInsertSquareNoticeEntity(Arrays.asList(notice("c1", 100), notice("c2", 200)));
        // haveUnreadSquareNotice returns a count, and both freshly inserted notices count as
        // unread.
        assertEquals(2, db.haveUnreadSquareNotice());

        CommentsManager comments = CommentsManager.getInstance();
        // loadDbList fills the manager's list from the database and must run before getCommentList
        // or getMsgCount is read.
        comments.loadDbList();
        List<SquareNoticeEntity> list = comments.getCommentList();
        // The list is newest first: c2, at time 200, comes before c1, at time 100.
        assertEquals("c2", list.get(0).getCommentId());
        assertEquals(2, comments.getMsgCount());

        // Opening c2 marks it read in the database, so the unread count drops from 2 to 1.
        comments.openComment(list.get(0));
        assertEquals(1, db.haveUnreadSquareNotice());
        // The test expects the opened notice c2 to come first from loadAllSquareNoticeEntity as
        // well.
        assertTrue(db.loadAllSquareNoticeEntity().get(0).getIsRead());
        assertFalse(db.loadAllSquareNoticeEntity().get(1).getIsRead());

        // Removing c1, the only unread notice left, deletes its row, so one row remains and no
        // notice is unread.
        comments.removeEntity(list.get(1));
        assertEquals(1, db.loadAllSquareNoticeEntity().size());
        assertEquals(0, db.haveUnreadSquareNotice());
    }

    @Test
    public void aFetchedCommentNoticeCountsAsUnread() throws Exception {
        LocalBackend.start();
        // Each login returns the user's id as a string. This user's database is opened next, keyed
        // by that id.
        String me = Calls.login("楼主");
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), Integer.valueOf(me));
        String topic = new JSONObject(Calls.post("http://api.example/api/v3/topic/create", "title", "今晚开黑",
                "content", "有人吗", "freshman", "0", "images", "{}")).getString("topicID");
        // A second user comments on the first user's topic, which creates the notice that will be
        // fetched.
        Calls.login("路人");
        Calls.post("http://api.example/api/v3/topic/comment", "id", topic, "content", "我来");
        // The login switches back to the first user by id, so the fetch runs as the topic owner.
        Calls.login(me, "楼主");
        final CommentsManager comments = CommentsManager.getInstance();
        // onLoginOut clears the manager's state from earlier tests, so the list starts empty
        // before the fetch.
        comments.onLoginOut();
        comments.getSquareNoticeList();
        // getSquareNoticeList completes asynchronously, so the test polls until the list is
        // filled.
        LocalBackend.waitFor(() -> !comments.getCommentList().isEmpty());
        assertEquals(1, comments.getMsgCount());
    }

    @Test
    public void expressionSeedIsFoundByLabelEvenWithRepeatedLabels() {
        DBInterface db = DBInterface.instance();
        db.initDbHelp(RuntimeEnvironment.getApplication(), 102);
        // Returns null when no row has the label, here before any seeding.
        assertNull(db.getExpressionEntityByLabel("【"));
        // the input views seed these, the quote twice
        List<ExpressionEntity> seed = new ArrayList<>();
        for (String s : new String[]{"【", "】", "[", "]", "\"", "\""}) {
            ExpressionEntity e = new ExpressionEntity();
            e.setLabel(s);
            e.setContent(s);
            seed.add(e);
        }
        // Both quote entries are written separately, which means the label is not the row key.
        db.insertOrUpdateAllExpressionEntity(seed);
        // Six rows, the duplicate included, confirm that the repeated label did not overwrite a
        // row.
        assertEquals(6, db.loadAllExpressionEntity().size());
        assertEquals("【", db.getExpressionEntityByLabel("【").getContent());
        // A lookup by a label held by two rows still returns a single entity.
        assertEquals("\"", db.getExpressionEntityByLabel("\"").getContent());
    }

    @Test
    public void eachUserHasOwnDatabaseAndOneRowPerKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBInterface db = DBInterface.instance();
        // User 201 gets its own database. The draft and the conversation info written next stay
        // with it.
        db.initDbHelp(ctx, 201);
        LastChatEntity draft = new LastChatEntity();
        draft.setCurrentSessionKey("2_5");
        draft.setContent("写到一半");
        db.insertOrUpdateLastChatEntity(draft);
        // The conversation id "g5" is the key that the later write replaces and the later delete
        // removes.
        db.batchInsertOrUpdateInfoConEntity(new InfoConEntity(0, "g5", "剧组", null, "story", 3, "9", null));

        db.initDbHelp(ctx, 202);
        // Switching to user 202 opens a different database, where neither row exists.
        assertNull(db.getLastChatEntityByCurrentSessionKey("2_5"));
        assertTrue(db.getInfo(null).isEmpty());

        db.initDbHelp(ctx, 201);
        assertEquals("写到一半", db.getLastChatEntityByCurrentSessionKey("2_5").getContent());
        // a new draft for the same chat, and new info for the same conversation, replace the old ones
        LastChatEntity again = new LastChatEntity();
        again.setCurrentSessionKey("2_5");
        again.setContent("改过");
        db.insertOrUpdateLastChatEntity(again);
        assertEquals("改过", db.getLastChatEntityByCurrentSessionKey("2_5").getContent());
        // A second write with the same id "g5" replaces the stored name instead of adding a row.
        db.batchInsertOrUpdateInfoConEntity(new InfoConEntity(0, "g5", "新剧组", null, "story", 3, "9", null));
        assertEquals(1, db.getInfo(null).size());
        // getInfo returns a map keyed by conversation id, so the replaced row is found under "g5".
        assertEquals("新剧组", db.getInfo(null).get("g5").name);
        db.deleteInfoConEntity("g5");
        assertTrue(db.getInfo(null).isEmpty());
    }
}
