// Stand-in for xUtils 2's DbModel (not served by any registry): one raw result row by column name.
package com.lidroid.xutils.db.sqlite;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public int getInt(String columnName) {
        String v = values.get(columnName);
        return v == null ? 0 : (int) Double.parseDouble(v);
    }
}
