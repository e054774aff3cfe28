// Stand-in for xUtils 2's DbUtils (not served by any registry): a small ORM on a real SQLite file
// (android.database.sqlite); tables come from the entity classes, values go in as bind arguments.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.DbModel;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    /** One instance per database file, shared by every caller. */
    private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    /** Mappings whose table is known to exist with all their columns. */
    private final Set<TableInfo> checkedTables = new HashSet<TableInfo>();
    private boolean allowTransaction;
    /** Bumped when a table is dropped or altered, so no query reuses a stale column list. */
    private volatile int schemaGeneration;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(File file) {
        this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File dir = new File(dbDir);
        dir.mkdirs();
        File file = new File(dir, dbName);
        DbUtils db;
        synchronized (INSTANCES) {
            db = INSTANCES.get(file.getAbsolutePath());
            if (db != null && db.database.isOpen() && file.exists()) {
                return db;
            }
            if (db != null && db.database.isOpen()) {
                db.database.close();
            }
            db = new DbUtils(file);
            INSTANCES.put(file.getAbsolutePath(), db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // Stored first, so a listener that opens the database again is not re-run.
            db.database.setVersion(dbVersion);
            // With no listener, xUtils drops every table when a stored version differs from the
            // new one; this stub keeps the tables and only stores the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ---- tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        table(entityType);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo info = TableInfo.get(entityType);
        exec("DROP TABLE IF EXISTS " + TableInfo.quote(info.name));
        schemaGeneration++;
        synchronized (checkedTables) {
            checkedTables.remove(info);
        }
    }

    /** The mapping of the class, its table created (or missing columns added) on first use. */
    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo info = TableInfo.get(entityType);
        synchronized (checkedTables) {
            if (checkedTables.contains(info)) {
                return info;
            }
        }
        // The check runs in a transaction, so two threads cannot add the same column.
        database.beginTransaction();
        try {
            exec(info.createSql());
            Set<String> existing = new HashSet<String>();
            Cursor c = database.rawQuery("PRAGMA table_info(" + TableInfo.quote(info.name) + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")));
                }
            } finally {
                c.close();
            }
            // xUtils only creates a missing table, while this stub also adds each mapped column
            // that an existing table lacks.
            for (Field f : info.columns) {
                if (!existing.contains(f.getName())) {
                    exec("ALTER TABLE " + TableInfo.quote(info.name) + " ADD COLUMN "
                            + TableInfo.quote(f.getName()) + " " + TableInfo.columnType(f.getType()));
                    schemaGeneration++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        synchronized (checkedTables) {
            checkedTables.add(info);
        }
        return info;
    }

    // ---- writes

    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    /** Inserts and writes the generated key back into the entity. */
    public boolean saveBindingId(Object entity) throws DbException {
        return insert(entity, true) > 0;
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        begin();
        try {
            for (Object e : entities) {
                insert(e, false);
            }
            success();
        } finally {
            end();
        }
    }

    /** Inserts a new entity, or replaces the row with the same key. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo info = table(entity.getClass());
        if (info.id == null || info.idUnset(entity)) {
            insert(entity, true);
        } else {
            write(info, entity, "INSERT OR REPLACE INTO ", true);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        begin();
        try {
            for (Object e : entities) {
                saveOrUpdate(e);
            }
            success();
        } finally {
            end();
        }
    }

    private long insert(Object entity, boolean bindId) throws DbException {
        TableInfo info = table(entity.getClass());
        boolean withId = info.id != null && !info.idUnset(entity);
        long rowId = write(info, entity, "INSERT INTO ", withId);
        if (bindId && info.autoId && !withId && rowId > 0) {
            try {
                Class<?> t = info.id.getType();
                info.id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
        return rowId;
    }

    private long write(TableInfo info, Object entity, String verb, boolean withId) throws DbException {
        List<Field> fields = new ArrayList<Field>(info.columns);
        if (withId) {
            fields.add(0, info.id);
        }
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (Field f : fields) {
            cols.append(cols.length() > 0 ? ", " : "").append(TableInfo.quote(f.getName()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        String sql = verb + TableInfo.quote(info.name)
                + (fields.isEmpty() ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")");
        try {
            SQLiteStatement st = database.compileStatement(sql);
            try {
                for (int i = 0; i < fields.size(); i++) {
                    TableInfo.bind(st, i + 1, TableInfo.columnValue(fields.get(i), entity));
                }
                return st.executeInsert();
            } finally {
                st.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Updates the entity's row by key: the given columns, or all when none are given. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo info = table(entity.getClass());
        if (info.id == null || TableInfo.get(info.id, entity) == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        List<Field> fields = new ArrayList<Field>();
        Set<String> only = new HashSet<String>();
        if (updateColumnNames != null) {
            for (String n : updateColumnNames) {
                only.add(n);
            }
        }
        for (Field f : info.columns) {
            if (only.isEmpty() || only.contains(f.getName())) {
                fields.add(f);
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(info.name)).append(" SET ");
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(TableInfo.quote(fields.get(i).getName())).append(" = ?");
            args[i] = TableInfo.columnValue(fields.get(i), entity);
        }
        sql.append(" WHERE ").append(TableInfo.quote(info.id.getName())).append(" = ?");
        args[fields.size()] = TableInfo.columnValue(info.id, entity);
        exec(sql.toString(), args);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null) {
            return;
        }
        begin();
        try {
            for (Object e : entities) {
                update(e, updateColumnNames);
            }
            success();
        } finally {
            end();
        }
    }

    /** Deletes the entity's row by key. */
    public void delete(Object entity) throws DbException {
        TableInfo info = table(entity.getClass());
        if (info.id == null || TableInfo.get(info.id, entity) == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        exec("DELETE FROM " + TableInfo.quote(info.name) + " WHERE " + TableInfo.quote(info.id.getName())
                + " = ?", TableInfo.columnValue(info.id, entity));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo info = table(entityType);
        String where = whereBuilder == null ? "" : whereBuilder.toSql();
        exec("DELETE FROM " + TableInfo.quote(info.name) + (where.length() > 0 ? " WHERE " + where : ""),
                where.length() > 0 ? whereBuilder.getArgs().toArray() : new Object[0]);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        begin();
        try {
            for (Object e : entities) {
                delete(e);
            }
            success();
        } finally {
            end();
        }
    }

    // ---- reads

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, 0);
    }

    /** First matching row, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, 1);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private List<Object> query(Selector selector, int maxRows) throws DbException {
        TableInfo info = table(selector.getEntityType());
        List<Object> result = new ArrayList<Object>();
        Cursor c = rawQuery(selector.toSql("*", null, maxRows), selector.getArgs());
        try {
            while (c.moveToNext()) {
                result.add(info.fromCursor(c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return result;
    }

    /** First row of a column/expression query as a name-to-value map, or null. */
    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        table(selector.getEntityType());
        Cursor c = rawQuery(selector.toSql(1), selector.getArgs());
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < c.getColumnCount(); i++) {
                model.add(c.getColumnName(i), c.isNull(i) ? null : c.getString(i));
            }
            return model;
        } finally {
            c.close();
        }
    }

    // ---- plumbing

    private Cursor rawQuery(String sql, List<Object> args) throws DbException {
        String[] a = new String[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = args.get(i) == null ? null : String.valueOf(args.get(i));
        }
        try {
            // Prepared statements are cached by text: a new generation gets a fresh one.
            int g = schemaGeneration;
            return database.rawQuery(g == 0 ? sql : sql + " /* " + g + " */", a);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql, Object... args) throws DbException {
        try {
            SQLiteStatement st = database.compileStatement(sql);
            try {
                for (int i = 0; i < args.length; i++) {
                    TableInfo.bind(st, i + 1, args[i]);
                }
                st.execute();
            } finally {
                st.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
