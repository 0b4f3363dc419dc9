/*
 * Persists SquareNoticeEntity objects in the SQLite table SquareNotice, which has thirteen
 * columns: an autoincrement key, ten nullable text fields, a non-null integer TIME_COUNT and a
 * text IS_READ flag. createTable and dropTable manage the schema. bindValues writes an entity by
 * one-based index, skipping null strings, but always writes TIME_COUNT and IS_READ. readKey and
 * the two readEntity methods read the same columns back from a cursor starting at an offset.
 * updateKeyAfterInsert and getKey link the entity's Long id to the row id that the greenDAO base
 * class uses for updates and deletes.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrorix.DB.entity.SquareNoticeEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SquareNotice".
 */
public class SquareNoticeDao extends AbstractDao<SquareNoticeEntity, Long> {

    public static final String TABLENAME = "SquareNotice";

    /**
     * Properties of entity SquareNoticeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Portrait = new Property(3, String.class, "portrait", false, "PORTRAIT");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property TopicType = new Property(5, String.class, "topicType", false, "TOPIC_TYPE");
        public final static Property TopicId = new Property(6, String.class, "topicId", false, "TOPIC_ID");
        public final static Property TopicName = new Property(7, String.class, "topicName", false, "TOPIC_NAME");
        public final static Property CommentId = new Property(8, String.class, "commentId", false, "COMMENT_ID");
        public final static Property TextId = new Property(9, String.class, "textId", false, "TEXT_ID");
        public final static Property Datetime = new Property(10, String.class, "datetime", false, "DATETIME");
        /**
         * TimeCount is the only property with a primitive type, long, and its column is INTEGER
         * NOT NULL, so every row holds a number there.
         */
        public final static Property TimeCount = new Property(11, long.class, "timeCount", false, "TIME_COUNT");
        /**
         * IS_READ is a TEXT column. bindValues always writes one of two strings into it, so a row
         * written through this class never has NULL there.
         */
        public final static Property IsRead = new Property(12, String.class, "isRead", false, "IS_READ");
    }

    public SquareNoticeDao(DaoConfig config) {
        super(config);
    }

    public SquareNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The thirteen columns run in ordinal order 0 to 12. Every column except _id and
        // TIME_COUNT accepts NULL, and nothing other than _id is unique, so the schema does not
        // reject duplicate notices.
        db.execSQL("CREATE TABLE " + constraint + "\"SquareNotice\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NAME\" TEXT," + // 2: name
                "\"PORTRAIT\" TEXT," + // 3: portrait
                "\"TYPE\" TEXT," + // 4: type
                "\"TOPIC_TYPE\" TEXT," + // 5: topicType
                "\"TOPIC_ID\" TEXT," + // 6: topicId
                "\"TOPIC_NAME\" TEXT," + // 7: topicName
                "\"COMMENT_ID\" TEXT," + // 8: commentId
                "\"TEXT_ID\" TEXT," + // 9: textId
                "\"DATETIME\" TEXT," + // 10: datetime
                "\"TIME_COUNT\" INTEGER NOT NULL," + // 11: timeCount
                "\"IS_READ\" TEXT );"); // 12: isRead
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SquareNotice\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SquareNoticeEntity entity) {
        // Bind indexes run from 1 to 13, one above the ordinals. Clearing first makes every
        // skipped string field NULL rather than a value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // For example, uid has ordinal 1 and binds at 2, and commentId has ordinal 8 and binds at
        // 9.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(4, portrait);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String topicType = entity.getTopicType();
        if (topicType != null) {
            stmt.bindString(6, topicType);
        }

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(7, topicId);
        }

        String topicName = entity.getTopicName();
        if (topicName != null) {
            stmt.bindString(8, topicName);
        }

        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(9, commentId);
        }

        String textId = entity.getTextId();
        if (textId != null) {
            stmt.bindString(10, textId);
        }

        // datetime is stored as the given text; no conversion to a date or to timeCount happens
        // here.
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(11, datetime);
        }
        // timeCount is bound without a null check because it is a primitive long, which also
        // satisfies the NOT NULL column; an entity with timeCount 0 stores 0.
        stmt.bindLong(12, entity.getTimeCount());
        // Read notices are stored as "1", all others as "0".
        stmt.bindString(13, entity.getIsRead() ? "1" : "0");
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the first column, so the key is available without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SquareNoticeEntity readEntity(Cursor cursor, int offset) {
        // Values are passed positionally in column order, so timeCount is the twelfth argument and
        // isRead the thirteenth.
        SquareNoticeEntity entity = new SquareNoticeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // portrait
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // topicType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // topicId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // topicName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // commentId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // textId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // datetime
            cursor.getLong(offset + 11), // timeCount
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // isRead
        );
        // Every string field may come back null, but timeCount is always a number.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SquareNoticeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPortrait(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTopicType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTopicId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTopicName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCommentId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTextId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDatetime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // TIME_COUNT is read with getLong and no isNull check, which relies on the NOT NULL
        // declaration in createTable.
        entity.setTimeCount(cursor.getLong(offset + 11));
        // isRead comes back as the raw stored string, or null, and goes straight to setIsRead.
        entity.setIsRead(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SquareNoticeEntity entity, long rowId) {
        // Under AUTOINCREMENT the assigned ids only grow. For example, if ids 1 to 5 were used and
        // row 5 was deleted, the next insert still gets 6.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SquareNoticeEntity entity) {
        // Returns the entity's Long id, or null when the entity or its id is null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because the entity has the setters this class calls when reading into an
        // existing instance and after an insert.
        return true;
    }

}
