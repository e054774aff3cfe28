// Stand-in for xUtils 2's DbModelSelector (not served by any registry): a SELECT of chosen
// columns or expressions, read as DbModel rows.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.List;

public class DbModelSelector {
    private final Selector selector;
    private final String columns;
    private String groupBy;

    DbModelSelector(Selector selector, String[] columnExpressions) {
        this.selector = selector;
        StringBuilder sb = new StringBuilder();
        for (String c : columnExpressions) {
            sb.append(sb.length() > 0 ? ", " : "").append(TableInfo.quote(c));
        }
        columns = sb.length() > 0 ? sb.toString() : "*";
    }

    public DbModelSelector groupBy(String columnName) {
        groupBy = TableInfo.quote(columnName);
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public String toSql(int maxRows) {
        return selector.toSql(columns, groupBy, maxRows);
    }

    public List<Object> getArgs() {
        return selector.getArgs();
    }
}
