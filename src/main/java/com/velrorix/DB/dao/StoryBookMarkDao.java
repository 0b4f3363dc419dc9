/*
 * Maps StoryBookMarkEntity objects to the SQLite table StoryBookMark, which keeps at most one row
 * per non-null story id because STORY_ID is UNIQUE. The other columns (mark item, total count and
 * source message id) are unconstrained text. createTable and dropTable manage the schema. The
 * greenDAO base class calls bindValues to write an entity into a statement by one-based index and
 * readEntity to rebuild it from a cursor starting at an offset. updateKeyAfterInsert then stores
 * the generated row id on the entity so that getKey can return it.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrorix.DB.entity.StoryBookMarkEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "StoryBookMark".
 */
public class StoryBookMarkDao extends AbstractDao<StoryBookMarkEntity, Long> {

    public static final String TABLENAME = "StoryBookMark";

    /**
     * Properties of entity StoryBookMarkEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * STORY_ID is UNIQUE, so the table keeps at most one row per non-null story id.
         */
        public final static Property StoryId = new Property(1, String.class, "storyId", false, "STORY_ID");
        public final static Property MarkItem = new Property(2, String.class, "markItem", false, "MARK_ITEM");
        /**
         * TotalCount is stored as TEXT, so SQL comparisons and ORDER BY on it are textual: "10"
         * sorts before "9".
         */
        public final static Property TotalCount = new Property(3, String.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property FromMsgId = new Property(4, String.class, "fromMsgId", false, "FROM_MSG_ID");
    }

    public StoryBookMarkDao(DaoConfig config) {
        super(config);
    }

    public StoryBookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MARK_ITEM, TOTAL_COUNT and FROM_MSG_ID carry no constraints; only _id and STORY_ID
        // restrict duplicates.
        db.execSQL("CREATE TABLE " + constraint + "\"StoryBookMark\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STORY_ID\" TEXT UNIQUE," + // 1: storyId
                "\"MARK_ITEM\" TEXT," + // 2: markItem
                "\"TOTAL_COUNT\" TEXT," + // 3: totalCount
                "\"FROM_MSG_ID\" TEXT );"); // 4: fromMsgId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping discards all stored bookmarks, and createTable must run again before any
        // insert.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"StoryBookMark\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StoryBookMarkEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // storyId binds at index 2, the UNIQUE column, so saving a new entity for a story that is
        // already stored collides with the existing row.
        String storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindString(2, storyId);
        }

        String markItem = entity.getMarkItem();
        if (markItem != null) {
            stmt.bindString(3, markItem);
        }

        // totalCount is bound as the entity's string as it stands, so a numeric value must already
        // be text when it reaches here.
        String totalCount = entity.getTotalCount();
        if (totalCount != null) {
            stmt.bindString(4, totalCount);
        }

        String fromMsgId = entity.getFromMsgId();
        if (fromMsgId != null) {
            stmt.bindString(5, fromMsgId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public StoryBookMarkEntity readEntity(Cursor cursor, int offset) {
        // Reads five columns, from offset to offset + 4. A cursor whose columns come in another
        // order would put values into the wrong fields.
        StoryBookMarkEntity entity = new StoryBookMarkEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // storyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // markItem
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // totalCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // fromMsgId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoryBookMarkEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMarkItem(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalCount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StoryBookMarkEntity entity, long rowId) {
        // Writing rowId back lets the caller keep using the same instance as the stored row
        // without reloading it.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(StoryBookMarkEntity entity) {
        // Returns null both for a null entity and for one whose id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, matching the entity setters used above for the in-place read and the key
        // update.
        return true;
    }

}
