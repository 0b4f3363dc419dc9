/*
 * Holds one greenDAO session over a per-user SQLite file and wraps each table in small query and
 * save calls. initDbHelp must run before any other method, since every call goes through session()
 * and the DAOs it returns. Calling initDbHelp again for another user closes the previous helper
 * and swaps the session. Most saving methods use insertOrReplace, so a row with an existing key
 * overwrites the stored one instead of failing.
 */
package com.velrorix.DB;

import android.content.Context;

import com.velrorix.DB.dao.DaoMaster;
import com.velrorix.DB.dao.DaoSession;
import com.velrorix.DB.dao.ExpressionDao;
import com.velrorix.DB.dao.GroupAnnouncementDao;
import com.velrorix.DB.dao.InfoConDao;
import com.velrorix.DB.dao.LastChatDao;
import com.velrorix.DB.dao.NodesDao;
import com.velrorix.DB.dao.SquareNoticeDao;
import com.velrorix.DB.dao.StoryBookMarkDao;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.DB.entity.GroupAnnouncementEntity;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.entity.LastChatEntity;
import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.DB.entity.StoryBookMarkEntity;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The local store of the logged-in user: one database per user, opened by initDbHelp at login.
 */
public class DBInterface {
    private static DBInterface dbInterface;

    private DaoMaster.DevOpenHelper openHelper;
    private DaoSession daoSession;

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static DBInterface instance() {
        if (dbInterface == null) {
            synchronized (DBInterface.class) {
                if (dbInterface == null) {
                    dbInterface = new DBInterface();
                }
            }
        }
        return dbInterface;
    }

    private DBInterface() {
    }

    /**
     * Opens the database of user loginId, closing the one of the user before.
     */
    public synchronized void initDbHelp(Context ctx, int loginId) {
        if (openHelper != null) {
            openHelper.close();
        }
        // The application context is used instead of ctx, so the helper does not keep the
        // passed-in component alive. Login id 7 opens im_7.db.
        openHelper = new DaoMaster.DevOpenHelper(ctx.getApplicationContext(), "im_" + loginId + ".db", null);
        // Opening the file writable creates the tables on its first use, through DaoMaster's
        // OpenHelper.onCreate.
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    /**
     * Synchronized with initDbHelp, so a caller waits for a running switch of user to finish and
     * then sees its new session.
     */
    private synchronized DaoSession session() {
        return daoSession;
    }

    /* ---------- conversation info ---------- */

    /**
     * The stored conversation infos of one type (all types for null), by conversation id.
     */
    public HashMap<String, InfoConEntity> getInfo(Integer type) {
        QueryBuilder<InfoConEntity> qb = session().getInfoConDao().queryBuilder();
        if (type != null) {
            qb.where(InfoConDao.Properties.type.eq(type));
        }
        HashMap<String, InfoConEntity> map = new HashMap<>();
        for (InfoConEntity info : qb.list()) {
            // Keyed by info.id; if two rows share an id, the later one in the list wins.
            map.put(info.id, info);
        }
        return map;
    }

    /**
     * Stores the info, replacing the one with the same conversation id.
     */
    public void batchInsertOrUpdateInfoConEntity(InfoConEntity info) {
        session().getInfoConDao().insertOrReplace(info);
    }

    public void deleteInfoConEntity(String conId) {
        session().getInfoConDao().queryBuilder().where(InfoConDao.Properties.conid.eq(conId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearInfoConEntity() {
        session().getInfoConDao().deleteAll();
    }

    /* ---------- square (comment) notices ---------- */

    /**
     * All notices, the latest first.
     */
    public List<SquareNoticeEntity> loadAllSquareNoticeEntity() {
        return session().getSquareNoticeDao().queryBuilder()
                .orderDesc(SquareNoticeDao.Properties.TimeCount, SquareNoticeDao.Properties.Id).list();
    }

    public void batchInsertSquareNoticeEntity(List<SquareNoticeEntity> list) {
        session().getSquareNoticeDao().insertOrReplaceInTx(list);
    }

    public void setSquareNoticeEntityIsRead(List<SquareNoticeEntity> list) {
        for (SquareNoticeEntity entity : list) {
            // The caller's objects are changed in memory as well; all are then written back in one
            // transaction.
            entity.setIsRead("1");
        }
        session().getSquareNoticeDao().insertOrReplaceInTx(list);
    }

    public void deleteSquareNoticeEntity(SquareNoticeEntity entity) {
        session().getSquareNoticeDao().delete(entity);
    }

    /**
     * The number of notices not read yet.
     */
    public long haveUnreadSquareNotice() {
        QueryBuilder<SquareNoticeEntity> qb = session().getSquareNoticeDao().queryBuilder();
        // Unread means IsRead is null or anything other than "1", the value
        // setSquareNoticeEntityIsRead writes.
        return qb.whereOr(SquareNoticeDao.Properties.IsRead.isNull(), SquareNoticeDao.Properties.IsRead.notEq("1"))
                .count();
    }

    /* ---------- expressions ---------- */

    public List<ExpressionEntity> loadAllExpressionEntity() {
        return session().getExpressionDao().loadAll();
    }

    public void insertOrUpdateAllExpressionEntity(List<ExpressionEntity> list) {
        session().getExpressionDao().insertOrReplaceInTx(list);
    }

    /**
     * The first expression with this label, or null.
     */
    public ExpressionEntity getExpressionEntityByLabel(String label) {
        // limit(1) keeps unique() from failing when several rows share a label; which row comes
        // first is up to the database.
        return session().getExpressionDao().queryBuilder().where(ExpressionDao.Properties.Label.eq(label))
                .limit(1).unique();
    }

    /* ---------- story bookmarks ---------- */

    /**
     * The bookmark of a story, or null.
     */
    public StoryBookMarkEntity getStoryBookMarkEntityById(String storyId) {
        // unique() returns null when there is no match and fails if more than one row has this
        // StoryId.
        return session().getStoryBookMarkDao().queryBuilder().where(StoryBookMarkDao.Properties.StoryId.eq(storyId))
                .unique();
    }

    /**
     * Stores the bookmark, replacing the story's one before.
     */
    public void batchInsertOrUpdateStoryBookMarkEntity(StoryBookMarkEntity entity) {
        session().getStoryBookMarkDao().insertOrReplace(entity);
    }

    /* ---------- group announcements ---------- */

    public GroupAnnouncementEntity getGroupAnnouncementEntityByGroupId(String groupId) {
        return session().getGroupAnnouncementDao().queryBuilder()
                .where(GroupAnnouncementDao.Properties.GroupId.eq(groupId)).unique();
    }

    /**
     * Stores the announcement, replacing the group's one before.
     */
    public void insertOrUpdateGroupAnnouncementEntity(GroupAnnouncementEntity entity) {
        session().getGroupAnnouncementDao().insertOrReplace(entity);
    }

    /* ---------- unsent input per chat ---------- */

    public LastChatEntity getLastChatEntityByCurrentSessionKey(String sessionKey) {
        return session().getLastChatDao().queryBuilder().where(LastChatDao.Properties.CurrentSessionKey.eq(sessionKey))
                .unique();
    }

    public void insertOrUpdateLastChatEntity(LastChatEntity entity) {
        session().getLastChatDao().insertOrReplace(entity);
    }

    /* ---------- story channels ---------- */

    public List<NodesEntity> loadAllNodesEntityByEntityType(String entityType) {
        return session().getNodesDao().queryBuilder().where(NodesDao.Properties.EntityType.eq(entityType)).list();
    }

    /**
     * Replaces the saved channels of one type with the given ones, in their order.
     */
    public void insertOrUpdateAllNodesEntity(List<NodesEntity> list, String entityType) {
        NodesDao dao = session().getNodesDao();
        // The old rows of this type are removed first, so the stored list matches the given one
        // exactly.
        dao.queryBuilder().where(NodesDao.Properties.EntityType.eq(entityType)).buildDelete().executeDeleteWithoutDetachingEntities();
        for (NodesEntity node : list) {
            // Each node is copied with a null key so the database assigns a new one; id and name
            // are kept and the type is set to entityType.
            dao.insert(new NodesEntity(null, node.getId(), entityType, node.getName()));
        }
    }
}
