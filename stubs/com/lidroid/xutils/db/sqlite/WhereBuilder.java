// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): a WHERE clause of column/operator pairs
// whose values stay bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(columnName, op, value);
        return builder;
    }

    WhereBuilder and(String columnName, String op, Object value) {
        sql.append(" AND ");
        append(columnName, op, value);
        return this;
    }

    private void append(String columnName, String op, Object value) {
        // Every value binds to a single ?, so an IN or BETWEEN list is not expanded here, as
        // xUtils 2's WhereBuilder does.
        sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
    }

    /** The bind arguments, in the order of the ?s of toString(). */
    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
