/*
 * Maps InfoConEntity objects to rows of the tableinfocon SQLite table through greenDAO's
 * AbstractDao, reading and writing the entity's public fields directly. The primitive long _Id is
 * the key, with 0 treated as not yet assigned: bindValues leaves the key unbound in that case, and
 * updateKeyAfterInsert stores the generated row id. textGroup has no column of its own and is
 * rebuilt from the CONID value whenever a row is read. The methods return a key of 0 or null, or
 * leave the entity unchanged, when given a null cursor or entity.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.velrorix.DB.entity.InfoConEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class InfoConDao extends AbstractDao<InfoConEntity, Long> {
    /**
     * createTable and dropTable build their SQL from this constant, so renaming the table here
     * changes both.
     */
    public static final String TABLENAME = "tableinfocon";

    /**
     * Properties of entity InfoConEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property uses the primitive long type, and every ordinal equals that column's
         * cursor offset in the readEntity methods.
         */
        public final static Property _id = new Property(0, long.class, "_id", true, "_ID");
        public final static Property conid = new Property(1, String.class, "conid", false, "CONID");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property relation = new Property(4, String.class, "relation", false, "RELATION");
        public final static Property type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property drama = new Property(6, String.class, "drama", false, "DRAMA");
        public final static Property chat = new Property(7, String.class, "chat", false, "CHAT");
        public final static Property time = new Property(8, long.class, "time", false, "TIME");
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CONID is NOT NULL and UNIQUE, so a plain insert of a second row with the same conid
        // fails with a constraint error; every other column except the key accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"CONID\" TEXT NOT NULL UNIQUE," + // 1: conid
                "\"TITLE\" TEXT," + // 2: title存放着 群名字
                "\"AVATAR\" TEXT," + // 3:avatar/*存群头像的url*/
                "\"RELATION\" TEXT," + // 4: relation
                "\"TYPE\" INTEGER," + // 5: type
                "\"DRAMA\" TEXT," + // 6: dramaid
                "\"CHAT\" TEXT," + // 7: chatgid
                "\"TIME\" INTEGER);"); // 8: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    public InfoConDao(DaoConfig config) {
        super(config);
    }

    public InfoConDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected InfoConEntity readEntity(Cursor cursor, int offset) {
        InfoConEntity infoCon = null;
        if (cursor != null)
        {
            // The constructor also copies the conid value into textGroup, and time is not a
            // constructor argument, so it is set on the next line.
            infoCon = new InfoConEntity(cursor.getLong(offset), cursor.getString(offset + 1),
                    cursor.getString(offset + 2), cursor.getString(offset + 3), cursor.getString(offset + 4),
                    cursor.getInt(offset + 5), cursor.getString(offset + 6), cursor.getString(offset + 7));
            infoCon.time = cursor.getLong(offset + 8);
        }
        return infoCon;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {

        // A null cursor gives a key of 0 instead of null.
        return cursor != null ? Long.valueOf(cursor.getLong(offset)) : Long.valueOf(0);
    }

    @Override
    protected void readEntity(Cursor cursor, InfoConEntity entity, int offset) {
        // A null cursor or entity leaves the target as it was.
        if (cursor == null || entity == null) return;
        entity._Id = cursor.getLong(offset);
        entity.id = cursor.getString(offset + 1);
        entity.name = cursor.getString(offset + 2);
        entity.avatar = cursor.getString(offset + 3);
        entity.relation = cursor.getString(offset + 4);
        entity.type = cursor.getInt(offset + 5);
        // textGroup is read from the CONID column at offset 1, the same value the constructor
        // copies from id, because no column stores it separately.
        entity.textGroup = cursor.getString(offset + 1);
        entity.dramaId = cursor.getString(offset + 6);
        entity.chatGroup = cursor.getString(offset + 7);
        entity.time = cursor.getLong(offset + 8);
    }

    @Override
    protected Long getKey(InfoConEntity entity) {
        if (entity != null) {
            // Returns the boxed primitive, so an entity that has never been saved reports 0; a
            // null entity also gives 0 rather than null.
            return entity._Id;
        } else {
            return Long.valueOf(0);
        }
    }

    /**
     * @return true if the entity has a valid PK and is thus updateable
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, InfoConEntity infoCon) {
        stmt.clearBindings();

        // When id is null or empty, nothing is bound, and every parameter stays NULL after
        // clearBindings.
        if (!TextUtils.isEmpty(infoCon.id)) {
            // An _Id of 0 leaves _ID as NULL so AUTOINCREMENT picks the value; for example, a new
            // entity with _Id 0 stored as row 5 gets 5 through updateKeyAfterInsert.
            if (infoCon._Id > 0) {
                stmt.bindLong(1, infoCon._Id);
            }

            stmt.bindString(2, infoCon.id);

            if (infoCon.name != null) {
                stmt.bindString(3, infoCon.name);
            }

            if (infoCon.avatar != null) {
                stmt.bindString(4, infoCon.avatar);
            }

            if (infoCon.relation != null) {
                stmt.bindString(5, infoCon.relation);
            }

            // type and time are primitives, so they are always bound, as 0 if never set.
            stmt.bindLong(6, infoCon.type);

            if (infoCon.dramaId != null) {
                stmt.bindString(7, infoCon.dramaId);
            }

            if (infoCon.chatGroup != null) {
                stmt.bindString(8, infoCon.chatGroup);
            }

            stmt.bindLong(9, infoCon.time);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(InfoConEntity entity, long rowId) {
        // The row id is returned even when the entity is null; the entity just does not receive
        // it.
        if (entity != null) {
            entity._Id = rowId;
        }
        return rowId;
    }
}
