/*
 * Stores GroupAnnouncementEntity objects in the SQLite table GroupAnnouncement, one row per
 * entity: an autoincrement key plus group id, title, content and date-time, all kept as text.
 * createTable and dropTable manage the schema, which marks GROUP_ID as UNIQUE. The greenDAO base
 * class calls bindValues to write an entity into a prepared statement, and calls readKey or
 * readEntity to rebuild keys and entities from cursor rows. After an insert, updateKeyAfterInsert
 * ties the new row id to the same instance.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrorix.DB.entity.GroupAnnouncementEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GroupAnnouncement".
 */
public class GroupAnnouncementDao extends AbstractDao<GroupAnnouncementEntity, Long> {

    public static final String TABLENAME = "GroupAnnouncement";

    /**
     * Properties of entity GroupAnnouncementEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * GROUP_ID is declared UNIQUE in createTable, so at most one row can hold a given non-null
         * group id, while any number of rows may leave it NULL.
         */
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * DATE_TIME is plain text, and nothing here parses it or orders it as a date.
         */
        public final static Property DateTime = new Property(4, String.class, "dateTime", false, "DATE_TIME");
    }

    public GroupAnnouncementDao(DaoConfig config) {
        super(config);
    }

    public GroupAnnouncementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GroupAnnouncement\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT UNIQUE," + // 1: groupId
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"DATE_TIME\" TEXT );"); // 4: dateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that was never created does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GroupAnnouncement\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupAnnouncementEntity entity) {
        // Statement parameters are one-based, one above each Property ordinal. For example,
        // groupId has ordinal 1 and binds at 2, and dateTime has ordinal 4 and binds at 5.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A groupId already stored in another row meets the UNIQUE constraint, so the statement's
        // conflict handling decides whether it fails or replaces that row.
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(5, dateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GroupAnnouncementEntity readEntity(Cursor cursor, int offset) {
        // Columns are read in CREATE TABLE order starting at offset. Each isNull check keeps an
        // SQL NULL as a Java null rather than an empty string or zero.
        GroupAnnouncementEntity entity = new GroupAnnouncementEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // dateTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupAnnouncementEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupAnnouncementEntity entity, long rowId) {
        // Copies the assigned row id onto the entity so that later updates and deletes can find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GroupAnnouncementEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
