// Stand-in for xUtils 2's table mapping (not served by any registry): maps an entity class to its
// SQLite table (@Table name, @Id key, one column per stored field) and converts values both ways.
package com.lidroid.xutils.db.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final ConcurrentHashMap<Class<?>, TableInfo> CACHE =
            new ConcurrentHashMap<Class<?>, TableInfo>();

    public final String name;
    /** Key field, or null when the entity has none. */
    public final Field id;
    /** True for an int/long key filled in by SQLite. */
    public final boolean autoId;
    /** Stored fields other than the key. */
    public final List<Field> columns = new ArrayList<Field>();
    private final Class<?> type;

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null && table.name().length() > 0 ? table.name()
                : type.getName().replace('.', '_').replace('$', '_');
        Field key = null, named = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || columnType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(Id.class) && key == null) {
                    key = f;
                } else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                    named = f;
                    columns.add(f);
                } else {
                    columns.add(f);
                }
            }
        }
        if (key == null && named != null) {
            key = named;
            columns.remove(named);
        }
        id = key;
        Class<?> k = key == null ? null : key.getType();
        autoId = k == int.class || k == long.class || k == Integer.class || k == Long.class;
    }

    public static TableInfo get(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    public static void clearCache() {
        CACHE.clear();
    }

    /** Quotes a plain identifier; expressions are left as they are. */
    public static String quote(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_]*") ? "`" + name + "`" : name;
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        if (id != null) {
            sb.append(quote(id.getName())).append(' ').append(columnType(id.getType()))
                    .append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        for (Field f : columns) {
            if (sb.charAt(sb.length() - 1) != '(') {
                sb.append(", ");
            }
            sb.append(quote(f.getName())).append(' ').append(columnType(f.getType()));
        }
        return sb.append(')').toString();
    }

    public static ColumnDbType columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return ColumnDbType.INTEGER;
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return ColumnDbType.REAL;
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return ColumnDbType.TEXT;
        }
        if (t == byte[].class) {
            return ColumnDbType.BLOB;
        }
        ColumnConverter<?> c = ColumnConverterFactory.getColumnConverter(t);
        return c == null ? null : c.getColumnDbType();
    }

    /** True when the entity has an auto key that SQLite has not assigned yet. */
    public boolean idUnset(Object entity) {
        if (!autoId) {
            return false;
        }
        Object v = get(id, entity);
        return v == null || ((Number) v).longValue() == 0;
    }

    public static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Field value as stored in SQLite. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object columnValue(Field f, Object entity) {
        Object v = get(f, entity);
        ColumnConverter c = ColumnConverterFactory.getColumnConverter(f.getType());
        return v != null && c != null ? c.fieldValue2ColumnValue(v) : toColumnValue(v);
    }

    /** A Java value (field or query value) as stored in SQLite. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object toColumnValue(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Character) {
            return v.toString();
        }
        ColumnConverter c = v == null ? null : ColumnConverterFactory.getColumnConverter(v.getClass());
        return c != null ? c.fieldValue2ColumnValue(v) : v;
    }

    /** Binds a stored value to the 1-based index of a statement. */
    public static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null) {
            p.bindNull(index);
        } else if (v instanceof Float || v instanceof Double) {
            p.bindDouble(index, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            p.bindLong(index, ((Number) v).longValue());
        } else if (v instanceof byte[]) {
            p.bindBlob(index, (byte[]) v);
        } else {
            p.bindString(index, v.toString());
        }
    }

    public Object newInstance() throws Exception {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            // Non-static inner entity: built without its outer instance.
            Class<?> outer = type.getEnclosingClass();
            if (outer == null || Modifier.isStatic(type.getModifiers())) {
                throw e;
            }
            Constructor<?> c = type.getDeclaredConstructor(outer);
            c.setAccessible(true);
            return c.newInstance(new Object[]{null});
        }
    }

    /** A new entity filled from the cursor's current row. */
    public Object fromCursor(Cursor cursor) throws Exception {
        Object entity = newInstance();
        if (id != null) {
            fill(entity, id, cursor);
        }
        for (Field f : columns) {
            fill(entity, f, cursor);
        }
        return entity;
    }

    private static void fill(Object entity, Field f, Cursor cursor) throws Exception {
        int i = cursor.getColumnIndex(f.getName());
        if (i < 0) {
            return;
        }
        Class<?> t = f.getType();
        if (cursor.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        ColumnConverter<?> c = ColumnConverterFactory.getColumnConverter(t);
        Object v;
        if (c != null) {
            v = c.getFieldValue(cursor, i);
        } else if (t == int.class || t == Integer.class) {
            v = cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = cursor.getLong(i);
        } else if (t == short.class || t == Short.class) {
            v = cursor.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            v = (byte) cursor.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = cursor.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = cursor.getDouble(i);
        } else if (t == String.class) {
            v = cursor.getString(i);
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(i);
            v = s.length() > 0 ? s.charAt(0) : (t == char.class ? (Object) '\0' : null);
        } else if (t == java.sql.Date.class) {
            v = new java.sql.Date(cursor.getLong(i));
        } else if (Date.class.isAssignableFrom(t)) {
            v = new Date(cursor.getLong(i));
        } else {
            v = cursor.getBlob(i);
        }
        f.set(entity, v);
    }
}
