// Stand-in for xUtils 2's Selector (not served by any registry): a SELECT on one entity table
// (conditions joined with AND, order, limit), run by DbUtils.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.List;

public class Selector {
    final Class<?> entityType;
    final WhereBuilder where = new WhereBuilder();
    private String orderBy;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Adds a condition; a second call is joined with AND. */
    public Selector where(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        // Unlike xUtils, where where() replaces any condition set before it, this stub ANDs the
        // new condition onto the existing ones.
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder builder) {
        where.and(builder);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        String item = TableInfo.quote(columnName) + (desc ? " DESC" : "");
        orderBy = orderBy == null ? item : orderBy + ", " + item;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    /** The statement with "?" for each value; limit 0 means none unless one was set. */
    public String toSql(String columns, String groupBy, int maxRows) {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(TableInfo.quote(TableInfo.get(entityType).name));
        if (where.toSql().length() > 0) {
            sb.append(" WHERE ").append(where.toSql());
        }
        if (groupBy != null) {
            sb.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        int n = limit > 0 && (maxRows <= 0 || limit < maxRows) ? limit : maxRows;
        if (n > 0) {
            sb.append(" LIMIT ").append(n);
        }
        return sb.toString();
    }

    public List<Object> getArgs() {
        return where.getArgs();
    }

    @Override
    public String toString() {
        return toSql("*", null, 0);
    }
}
