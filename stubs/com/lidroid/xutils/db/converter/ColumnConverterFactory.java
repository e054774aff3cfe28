// Stand-in for xUtils 2's ColumnConverterFactory (not served by any registry): registry of
// converters for field types DbUtils does not store by itself.
package com.lidroid.xutils.db.converter;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {
    private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> CONVERTERS =
            new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
        CONVERTERS.put(columnType, converter);
        // Entities mapped earlier may gain a column of this type.
        TableInfo.clearCache();
    }

    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return CONVERTERS.get(columnType);
    }
}
