// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): keeps entity objects in the SQLite
// database "xUtils.db", a table per class (its full name, '.' replaced by '_') and a column per non-static
// field of a simple type. The field "id" (or "_id") is the key; an int/long one left 0/null gets the next
// auto-increment value on insert. Values always go in as bind arguments.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class);
    /**
     * Only these field types become columns here; xUtils 2 also maps short, byte, char, byte[] and
     * java.util.Date through its column converters, so fields of those types are neither stored
     * nor read by this stub.
     */
    private static final List<Class<?>> SIMPLE = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class);

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        return db;
    }

    public void save(Object entity) throws DbException {
        try {
            // Here an int or long id left at 0 or null is given the new row id; xUtils 2's save
            // leaves the entity's id untouched, and its saveBindingId is the call that writes the
            // id back.
            insert(entity, false);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, true);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    public void update(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        if (id == null || isEmptyId(id, get(id, entity))) {
            throw new DbException("no id to update " + type.getName());
        }
        List<Field> columns = columns(type);
        columns.remove(id);
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table(type))).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(quote(columns.get(i).getName())).append(" = ?");
        }
        sql.append(" WHERE ").append(quote(id.getName())).append(" = ?");
        columns.add(id);
        try {
            createTable(type);
            SQLiteStatement statement = database.compileStatement(sql.toString());
            try {
                bind(statement, columns, entity);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * An empty list comes back here when nothing matches, and a missing table is created first;
     * xUtils 2's findAll and findFirst return null when the entity's table does not exist yet.
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType), "");
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table(type)));
        WhereBuilder where = selector.getWhereBuilder();
        String[] args = new String[where == null ? 0 : where.getArgs().size()];
        if (where != null) {
            sql.append(" WHERE ").append(where);
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(where.getArgs().get(i));
            }
        }
        sql.append(limit);
        ArrayList<T> result = new ArrayList<T>();
        try {
            createTable(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> columns = columns(type);
            Cursor cursor = database.rawQuery(sql.toString(), args);
            try {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : columns) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Class<?> type = entity.getClass();
        createTable(type);
        Field id = idField(type);
        boolean auto = id != null && INTEGERS.contains(id.getType()) && isEmptyId(id, get(id, entity));
        List<Field> columns = columns(type);
        if (auto) columns.remove(id);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(quote(field.getName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        SQLiteStatement statement = database.compileStatement("INSERT " + (replace ? "OR REPLACE " : "")
                + "INTO " + quote(table(type)) + " (" + names + ") VALUES (" + marks + ")");
        try {
            bind(statement, columns, entity);
            long rowId = statement.executeInsert();
            if (auto) {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    private synchronized void createTable(Class<?> type) {
        if (tables.contains(type)) return;
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(type))).append(" (");
        List<Field> columns = columns(type);
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
            if (field.equals(id)) {
                sql.append(INTEGERS.contains(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
        tables.add(type);
    }

    private static void bind(SQLiteStatement statement, List<Field> columns, Object entity) throws DbException {
        for (int i = 0; i < columns.size(); i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, get(columns.get(i), entity));
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getFloat(index);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        return "INTEGER";
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !field.isSynthetic()
                        && SIMPLE.contains(field.getType())) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.getName().equals("id") || field.getName().equals("_id")) return field;
        }
        return null;
    }

    private static boolean isEmptyId(Field id, Object value) {
        return value == null || (INTEGERS.contains(id.getType()) && ((Number) value).longValue() == 0);
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }
}
