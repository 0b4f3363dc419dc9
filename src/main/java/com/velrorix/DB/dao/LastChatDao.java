/*
 * Persists LastChatEntity objects in the SQLite table LastChat, which pairs an autoincrement key
 * with a UNIQUE session key and a content string. createTable and dropTable manage the schema.
 * bindValues writes the fields into a statement by one-based index, and readKey and the two
 * readEntity methods read them back from a cursor starting at a given offset. updateKeyAfterInsert
 * and getKey keep the entity's Long id in step with the row id, which the greenDAO base class uses
 * to find the row again.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrorix.DB.entity.LastChatEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LastChat".
 */
public class LastChatDao extends AbstractDao<LastChatEntity, Long> {

    public static final String TABLENAME = "LastChat";

    /**
     * Properties of entity LastChatEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * CURRENT_SESSION_KEY is UNIQUE in the schema, so each non-null session key maps to at
         * most one stored row.
         */
        public final static Property CurrentSessionKey = new Property(1, String.class, "currentSessionKey", false, "CURRENT_SESSION_KEY");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public LastChatDao(DaoConfig config) {
        super(config);
    }

    public LastChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals: _id is 0, CURRENT_SESSION_KEY is 1,
        // CONTENT is 2.
        db.execSQL("CREATE TABLE " + constraint + "\"LastChat\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURRENT_SESSION_KEY\" TEXT UNIQUE," + // 1: currentSessionKey
                "\"CONTENT\" TEXT );"); // 2: content
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LastChat\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LastChatEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Only the index matters, not the order of the bind calls. currentSessionKey must stay at
        // 2 so it lines up with the second column.
        String currentSessionKey = entity.getCurrentSessionKey();
        if (currentSessionKey != null) {
            stmt.bindString(2, currentSessionKey);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LastChatEntity readEntity(Cursor cursor, int offset) {
        LastChatEntity entity = new LastChatEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // currentSessionKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LastChatEntity entity, int offset) {
        // Overwrites every field of an existing instance, setting content to null when the column
        // is NULL, so values from before the read never remain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrentSessionKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LastChatEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LastChatEntity entity) {
        // Returns null for a null entity instead of throwing, and also returns null for an entity
        // whose id has not been set yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true because the setters used in updateKeyAfterInsert and the in-place
        // readEntity exist on the entity.
        return true;
    }

}
