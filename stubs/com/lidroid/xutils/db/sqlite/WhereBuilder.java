// Stand-in for xUtils 2's WhereBuilder (not served by any registry): a WHERE condition whose
// values go to SQLite as bind arguments.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    /** Adds another builder's condition, in brackets. */
    WhereBuilder and(WhereBuilder other) {
        if (other != null && other.sql.length() > 0) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append('(').append(other.sql).append(')');
            args.addAll(other.args);
        }
        return this;
    }

    private WhereBuilder append(String joint, String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ').append(joint).append(' ');
        }
        sql.append(TableInfo.quote(columnName)).append(' ');
        String o = op.trim();
        if (value == null) {
            sql.append("=".equals(o) || "==".equals(o) || "IS".equalsIgnoreCase(o) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(o).append(" ?");
            args.add(TableInfo.toColumnValue(value));
        }
        return this;
    }

    /** The condition without "WHERE", "" when empty. */
    public String toSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
