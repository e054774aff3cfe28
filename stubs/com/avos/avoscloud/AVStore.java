// Part of the LeanCloud stand-in: the local "server". Objects are kept by class as JSON (one file per
// class under the app's files dir, written on every change) and converted to and from AVObjects.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps each class as an objectId-keyed LinkedHashMap of JSON rows, read from <class>.json on
 * first use and rewritten whole on every put or remove, all under the one LOCK. Rows hold values
 * in the __type JSON form (Pointer, File, Date, GeoPoint) that encode and decode convert. decode
 * fills a pointer from the store only along the include tree. Opening a new folder drops the
 * cached tables and prefs and resets the current user and installation.
 */
final class AVStore {
    static final Object LOCK = AVStore.class;
    private static File dir; // null: kept in memory only (initialize not called)
    private static final Map<String, LinkedHashMap<String, JSONObject>> TABLES = new HashMap<String, LinkedHashMap<String, JSONObject>>();
    private static final Map<String, String> MEMORY_PREFS = new HashMap<String, String>();

    private AVStore() {
    }

    /** Opens the store in d; a different folder than the open one starts from what d holds. */
    static void open(File d) {
        synchronized (LOCK) {
            // Reopening the folder already open keeps the cached tables, prefs, current user and
            // installation as they are.
            if (dir != null && dir.equals(d)) return;
            d.mkdirs();
            dir = d;
            TABLES.clear();
            MEMORY_PREFS.clear();
        }
        AVUser.resetCurrentUser();
        AVInstallation.resetCurrentInstallation();
    }

    static File filesDir() {
        synchronized (LOCK) {
            // Without an open folder, files go to one shared folder under java.io.tmpdir.
            File base = dir != null ? dir : new File(System.getProperty("java.io.tmpdir"), "avoscloud-memory");
            File f = new File(base, "files");
            f.mkdirs();
            return f;
        }
    }

    // ---- tables ----

    private static LinkedHashMap<String, JSONObject> table(String className) {
        LinkedHashMap<String, JSONObject> t = TABLES.get(className);
        if (t == null) {
            t = new LinkedHashMap<String, JSONObject>();
            if (dir != null) {
                File f = new File(dir, className + ".json");
                if (f.exists()) {
                    try {
                        JSONArray a = new JSONArray(readText(f));
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject o = a.getJSONObject(i);
                            t.put(o.getString("objectId"), o);
                        }
                    } catch (Exception e) {
                        LogUtil.log.e("cannot read " + f + ": " + e);
                    }
                }
            }
            TABLES.put(className, t);
        }
        return t;
    }

    static JSONObject get(String className, String objectId) {
        synchronized (LOCK) {
            return className == null || objectId == null ? null : table(className).get(objectId);
        }
    }

    static List<JSONObject> all(String className) {
        synchronized (LOCK) {
            return className == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(table(className).values());
        }
    }

    /** Stores o (never changed afterwards: writers put a fresh copy). */
    static void put(String className, JSONObject o) throws AVException {
        synchronized (LOCK) {
            table(className).put(o.optString("objectId"), o);
            persist(className);
        }
    }

    static void remove(String className, String objectId) throws AVException {
        synchronized (LOCK) {
            if (table(className).remove(objectId) != null) persist(className);
        }
    }

    private static void persist(String className) throws AVException {
        if (dir == null) return;
        JSONArray a = new JSONArray();
        for (JSONObject o : table(className).values()) a.put(o);
        try {
            writeText(new File(dir, className + ".json"), a.toString());
        } catch (IOException e) {
            throw new AVException(AVException.OTHER_CAUSE, "cannot write store: " + e.getMessage());
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newId() {
        // Ids are made on the device: the first 24 hex digits of a random UUID with its dashes
        // removed.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    // ---- small values kept beside the tables (current user, installation id) ----

    static String pref(String name) {
        synchronized (LOCK) {
            if (dir == null) return MEMORY_PREFS.get(name);
            File f = new File(dir, name + ".pref");
            try {
                return f.exists() ? readText(f) : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    static void setPref(String name, String value) {
        synchronized (LOCK) {
            if (dir == null) {
                if (value == null) MEMORY_PREFS.remove(name); else MEMORY_PREFS.put(name, value);
                return;
            }
            File f = new File(dir, name + ".pref");
            try {
                if (value == null) f.delete(); else writeText(f, value);
            } catch (IOException e) {
                LogUtil.log.e("cannot write " + f + ": " + e);
            }
        }
    }

    static byte[] readBytes(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void writeBytes(File f, byte[] data) throws IOException {
        // Writes to a .tmp sibling first and then renames it over the target, so a write that
        // throws leaves the previous file untouched.
        File tmp = new File(f.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(f)) throw new IOException("cannot rename " + tmp);
    }

    private static String readText(File f) throws IOException {
        return new String(readBytes(f), "UTF-8");
    }

    private static void writeText(File f, String s) throws IOException {
        writeBytes(f, s.getBytes("UTF-8"));
    }

    // ---- values: Java <-> JSON ----

    static String formatDate(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static JSONObject encodeDate(Date d) throws JSONException {
        return new JSONObject().put("__type", "Date").put("iso", formatDate(d));
    }

    static Date parseDate(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    static String typeOf(Object json) {
        return json instanceof JSONObject ? ((JSONObject) json).optString("__type", null) : null;
    }

    static Object encode(Object v) throws JSONException {
        return encode(v, false);
    }

    /** full: pointers and files carry their data along (for parcels), else only their ids. */
    static Object encode(Object v, boolean full) throws JSONException {
        if (v == null) return JSONObject.NULL;
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            JSONObject p = new JSONObject().put("__type", "Pointer").put("className", o.getClassName()).put("objectId", o.getObjectId());
            return full && o.isDataAvailable() ? p.put("__data", o.toRow()) : p;
        }
        if (v instanceof AVFile) {
            AVFile f = (AVFile) v;
            JSONObject j = new JSONObject().put("__type", "File").put("objectId", f.getObjectId());
            return full ? j.put("name", f.getName()).put("url", f.getUrl()).put("size", f.getSize()) : j;
        }
        if (v instanceof Date) return encodeDate((Date) v);
        if (v instanceof AVGeoPoint) {
            AVGeoPoint g = (AVGeoPoint) v;
            return new JSONObject().put("__type", "GeoPoint").put("latitude", g.getLatitude()).put("longitude", g.getLongitude());
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.put(String.valueOf(e.getKey()), encode(e.getValue(), full));
            return o;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<?>) v) a.put(encode(x, full));
            return a;
        }
        if (v instanceof Object[]) {
            JSONArray a = new JSONArray();
            for (Object x : (Object[]) v) a.put(encode(x, full));
            return a;
        }
        if (v instanceof JSONObject || v instanceof JSONArray || v instanceof Number || v instanceof Boolean
                || v instanceof String) return v;
        return String.valueOf(v);
    }

    /** JSON value to Java; include is the include tree under this value (null: pointers stay empty). */
    static Object decode(Object j, Map<String, Object> include) {
        if (j == null || j == JSONObject.NULL) return null;
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            List<Object> l = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) l.add(decode(a.opt(i), include));
            return l;
        }
        String type = typeOf(j);
        if (type == null) return j;
        JSONObject o = (JSONObject) j;
        if ("Date".equals(type)) return parseDate(o.optString("iso"));
        if ("GeoPoint".equals(type)) return new AVGeoPoint(o.optDouble("latitude"), o.optDouble("longitude"));
        if ("File".equals(type)) {
            if (o.has("url")) return new AVFile(o.optString("objectId", null), o.optString("name", null), o.optString("url", null), o.optInt("size"));
            return AVFile.fromStore(o.optString("objectId", null));
        }
        if ("Pointer".equals(type)) {
            String cls = o.optString("className", null);
            String id = o.optString("objectId", null);
            if (o.optJSONObject("__data") != null) return toObject(cls, o.optJSONObject("__data"), null, null);
            JSONObject stored = include != null ? get(cls, id) : null;
            if (stored != null) return toObject(cls, stored, include, null);
            AVObject shell = AVObject.create(cls);
            shell.objectId = id;
            shell.dataAvailable = false;
            return shell;
        }
        return j;
    }

    /** A stored object as an instance of its registered class. */
    static AVObject toObject(String className, JSONObject stored, Map<String, Object> include, Collection<String> selected) {
        AVObject o = AVObject.create(className);
        o.load(stored, include, selected);
        return o;
    }

    /** "a.b" and "a.c" -> {a: {b: {}, c: {}}}. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> includeTree(Collection<String> keys) {
        Map<String, Object> root = new HashMap<String, Object>();
        for (String k : keys) {
            Map<String, Object> node = root;
            for (String part : k.split("\\.")) {
                Map<String, Object> next = (Map<String, Object>) node.get(part);
                if (next == null) {
                    next = new HashMap<String, Object>();
                    node.put(part, next);
                }
                node = next;
            }
        }
        return root;
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }
}
