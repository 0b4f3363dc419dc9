/*
 * Maps NodesEntity objects to the SQLite table Nodes. Each row has two separate identifiers: the
 * Long _id, which is the autoincrement primary key, and a text column ID with no constraints. All
 * key handling (readKey, getKey and updateKeyAfterInsert) uses _id through get_id and set_id,
 * while ID is treated as ordinary data next to ENTITY_TYPE and NAME. The greenDAO base class calls
 * bindValues to fill statements and readEntity to rebuild objects from cursor rows; createTable
 * and dropTable manage the schema.
 */
package com.velrorix.DB.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrorix.DB.entity.NodesEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Nodes".
 */
public class NodesDao extends AbstractDao<NodesEntity, Long> {

    public static final String TABLENAME = "Nodes";

    /**
     * Properties of entity NodesEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the Long primary key mapped to column _id. The separate Id property is an
         * ordinary text column, ID, and takes no part in key handling.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property EntityType = new Property(2, String.class, "entityType", false, "ENTITY_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public NodesDao(DaoConfig config) {
        super(config);
    }

    public NodesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID has no UNIQUE constraint, so several rows may share the same id text; only _id
        // identifies a row.
        db.execSQL("CREATE TABLE " + constraint + "\"Nodes\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ID\" TEXT," + // 1: id
                "\"ENTITY_TYPE\" TEXT," + // 2: entityType
                "\"NAME\" TEXT );"); // 3: name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Nodes\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NodesEntity entity) {
        stmt.clearBindings();

        // The key comes from get_id, not getId. getId returns the text that is bound to ID at
        // index 2.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String entityType = entity.getEntityType();
        if (entityType != null) {
            stmt.bindString(3, entityType);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NodesEntity readEntity(Cursor cursor, int offset) {
        // Arguments go to the constructor positionally: the long _id first, then the text id,
        // entityType and name.
        NodesEntity entity = new NodesEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // entityType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NodesEntity entity, int offset) {
        // set_id and setId must keep offsets 0 and 1. Swapping them would put the text ID column
        // into the key field.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEntityType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NodesEntity entity, long rowId) {
        // The new row id goes into _id through set_id, and the text id keeps whatever the caller
        // set.
        entity.set_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NodesEntity entity) {
        if (entity != null) {
            // getKey returns _id, so two entities with the same text id but different _id values
            // are different rows.
            return entity.get_id();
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
