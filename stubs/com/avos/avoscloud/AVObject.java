// Stand-in for LeanCloud's AVObject (not served by any registry): a row of a cloud class, kept in
// the local store (AVStore). Changes are recorded per key and merged into the stored row on save,
// so two copies of one object do not undo each other's fields, counters or relation entries.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new ConcurrentHashMap<String, Class<? extends AVObject>>();

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    boolean dataAvailable = true;
    private boolean fetchWhenSave;
    private final Map<String, Object> data = new HashMap<String, Object>();
    private final Set<String> dirty = new HashSet<String>();
    private final Map<String, Number> increments = new HashMap<String, Number>();
    private final Map<String, Set<String>> relationAdds = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> relationRemoves = new HashMap<String, Set<String>>();
    private final Map<String, String> relationClasses = new HashMap<String, String>();

    public AVObject() {
        className = nameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    // ---- subclasses ----

    static String nameOf(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            AVClassName n = c.getAnnotation(AVClassName.class);
            if (n != null) return n.value();
        }
        return null;
    }

    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        String name = nameOf(clazz);
        if (name == null) throw new IllegalArgumentException("No @AVClassName on " + clazz.getName());
        SUBCLASSES.put(name, clazz);
    }

    /** A new, empty instance of the class registered for className (AVObject if none). */
    static AVObject create(String className) {
        Class<? extends AVObject> c = SUBCLASSES.get(className);
        if (c == null) {
            if ("_User".equals(className)) c = AVUser.class;
            else if ("_Installation".equals(className)) c = AVInstallation.class;
        }
        AVObject o = c == null ? new AVObject(className) : newInstance(c);
        o.className = className;
        return o;
    }

    static <T extends AVObject> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + c.getName() + ": " + e, e);
        }
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = create(className);
        o.objectId = objectId;
        o.dataAvailable = false;
        return o;
    }

    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) {
        T o = newInstance(clazz);
        o.objectId = objectId;
        o.dataAvailable = false;
        return o;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return AVQuery.getQuery(clazz);
    }

    // ---- identity ----

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    public boolean isFetchWhenSave() {
        return fetchWhenSave;
    }

    // ---- fields ----

    public synchronized Object get(String key) {
        if ("objectId".equals(key)) return objectId;
        if ("createdAt".equals(key)) return createdAt;
        if ("updatedAt".equals(key)) return updatedAt;
        return data.get(key);
    }

    public synchronized boolean containsKey(String key) {
        return get(key) != null || data.containsKey(key);
    }

    public boolean has(String key) {
        return containsKey(key);
    }

    public synchronized Set<String> keySet() {
        return new HashSet<String>(data.keySet());
    }

    public synchronized void put(String key, Object value) {
        if (key == null || "objectId".equals(key) || "createdAt".equals(key) || "updatedAt".equals(key)) return;
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
    }

    public synchronized void remove(String key) {
        data.remove(key);
        dirty.add(key);
        increments.remove(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public synchronized void increment(String key, Number amount) {
        data.put(key, add(toNumber(data.get(key)), amount));
        if (!dirty.contains(key)) increments.put(key, add(increments.get(key), amount));
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof String) return (String) v;
        return v instanceof Number || v instanceof Boolean ? String.valueOf(v) : null;
    }

    public int getInt(String key) {
        Number n = toNumber(get(key));
        return n == null ? 0 : n.intValue();
    }

    public long getLong(String key) {
        Number n = toNumber(get(key));
        return n == null ? 0 : n.longValue();
    }

    public double getDouble(String key) {
        Number n = toNumber(get(key));
        return n == null ? 0 : n.doubleValue();
    }

    public Number getNumber(String key) {
        Object v = get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v instanceof String && Boolean.parseBoolean((String) v);
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public AVGeoPoint getAVGeoPoint(String key) {
        Object v = get(key);
        return v instanceof AVGeoPoint ? (AVGeoPoint) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object v = get(key);
        return v instanceof AVObject ? (T) v : null;
    }

    /** The pointer as an instance of clazz (copied over when it was read as another class). */
    public <T extends AVObject> T getAVObject(String key, Class<T> clazz) throws Exception {
        Object v = get(key);
        if (!(v instanceof AVObject)) return null;
        if (clazz.isInstance(v)) return clazz.cast(v);
        AVObject src = (AVObject) v;
        T o = newInstance(clazz);
        o.className = src.className;
        o.objectId = src.objectId;
        o.createdAt = src.createdAt;
        o.updatedAt = src.updatedAt;
        o.dataAvailable = src.dataAvailable;
        synchronized (src) {
            ((AVObject) o).data.putAll(src.data);
        }
        return o;
    }

    public AVUser getAVUser(String key) {
        Object v = get(key);
        return v instanceof AVUser ? (AVUser) v : null;
    }

    @SuppressWarnings("rawtypes")
    public List getList(String key) {
        Object v = get(key);
        if (v instanceof List) return (List) v;
        if (v instanceof Object[]) {
            List<Object> l = new ArrayList<Object>();
            for (Object x : (Object[]) v) l.add(x);
            return l;
        }
        return null;
    }

    public JSONObject getJSONObject(String key) {
        Object v = get(key);
        try {
            return v instanceof Map ? (JSONObject) AVStore.encode(v) : v instanceof JSONObject ? (JSONObject) v : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getJSONArray(String key) {
        Object v = get(key);
        try {
            return v instanceof Collection || v instanceof Object[] ? (JSONArray) AVStore.encode(v) : v instanceof JSONArray ? (JSONArray) v : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends AVObject> AVRelation<T> getRelation(String key) {
        Object v = data.get(key);
        if (v instanceof AVRelation) return (AVRelation<T>) v;
        AVRelation<T> r = new AVRelation<T>(this, key, relationClasses.get(key));
        data.put(key, r);
        return r;
    }

    synchronized void relationChange(String key, AVObject member, boolean add) {
        if (member.getObjectId() == null) throw new IllegalArgumentException("All objects in a relation must have an objectId.");
        relationClasses.put(key, member.getClassName());
        Set<String> to = (add ? relationAdds : relationRemoves).get(key);
        if (to == null) {
            to = new LinkedHashSet<String>();
            (add ? relationAdds : relationRemoves).put(key, to);
        }
        to.add(member.getObjectId());
        Set<String> from = (add ? relationRemoves : relationAdds).get(key);
        if (from != null) from.remove(member.getObjectId());
        Object r = data.get(key);
        if (r instanceof AVRelation && ((AVRelation<?>) r).getTargetClass() == null) ((AVRelation<?>) r).setTargetClass(member.getClassName());
    }

    // ---- numbers ----

    static Number toNumber(Object v) {
        if (v instanceof Number) return (Number) v;
        if (v instanceof String) {
            try {
                return Double.valueOf((String) v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Number add(Number a, Number b) {
        if (a == null) return b;
        if (b == null) return a;
        if (isWhole(a) && isWhole(b)) {
            long s = a.longValue() + b.longValue();
            return s == (int) s ? (Number) (int) s : (Number) s;
        }
        return a.doubleValue() + b.doubleValue();
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    // ---- store ----

    /** Replaces all fields with the stored row (include: pointer keys to fill; selected: keys to keep). */
    @SuppressWarnings("unchecked")
    synchronized void load(JSONObject stored, Map<String, Object> include, Collection<String> selected) {
        data.clear();
        dirty.clear();
        increments.clear();
        relationAdds.clear();
        relationRemoves.clear();
        objectId = stored.optString("objectId", null);
        createdAt = (Date) AVStore.decode(stored.opt("createdAt"), null);
        updatedAt = (Date) AVStore.decode(stored.opt("updatedAt"), null);
        for (String k : AVStore.keys(stored)) {
            if (k.startsWith("__") || "objectId".equals(k) || "createdAt".equals(k) || "updatedAt".equals(k)) continue;
            if (selected != null && !selected.contains(k)) continue;
            Object j = stored.opt(k);
            if ("Relation".equals(AVStore.typeOf(j))) {
                String cls = ((JSONObject) j).optString("className", null);
                relationClasses.put(k, cls);
                data.put(k, new AVRelation<AVObject>(this, k, cls));
            } else {
                data.put(k, AVStore.decode(j, include == null ? null : (Map<String, Object>) include.get(k)));
            }
        }
        dataAvailable = true;
    }

    /** Hook for subclasses: checks and hidden fields just before the row is stored. */
    void beforeSave(JSONObject row, boolean isNew) throws AVException, JSONException {
    }

    public void save() throws AVException {
        // new files and pointed objects are saved first, as the cloud SDK does
        List<Object> values;
        synchronized (this) {
            values = new ArrayList<Object>();
            for (String k : dirty) values.add(data.get(k));
        }
        for (Object v : values) saveNested(v);
        synchronized (this) {
            if (className == null) throw new AVException(AVException.INVALID_CLASS_NAME, "No class name for this object.");
            synchronized (AVStore.LOCK) {
                boolean isNew = objectId == null || AVStore.get(className, objectId) == null;
                JSONObject row = isNew ? new JSONObject() : AVStore.copy(AVStore.get(className, objectId));
                Date now = new Date();
                try {
                    for (String k : dirty) {
                        if (data.containsKey(k) && !(data.get(k) instanceof AVRelation)) row.put(k, AVStore.encode(data.get(k)));
                        else if (!data.containsKey(k)) row.remove(k);
                    }
                    for (Map.Entry<String, Number> e : increments.entrySet()) {
                        row.put(e.getKey(), add(toNumber(row.opt(e.getKey())), e.getValue()));
                    }
                    Set<String> relationKeys = new HashSet<String>(relationAdds.keySet());
                    relationKeys.addAll(relationRemoves.keySet());
                    for (String k : relationKeys) {
                        JSONObject r = row.optJSONObject(k);
                        if (r == null || !"Relation".equals(r.optString("__type"))) r = new JSONObject().put("__type", "Relation");
                        LinkedHashSet<String> ids = new LinkedHashSet<String>();
                        JSONArray old = r.optJSONArray("objects");
                        for (int i = 0; old != null && i < old.length(); i++) ids.add(old.getString(i));
                        if (relationAdds.containsKey(k)) ids.addAll(relationAdds.get(k));
                        if (relationRemoves.containsKey(k)) ids.removeAll(relationRemoves.get(k));
                        if (relationClasses.get(k) != null) r.put("className", relationClasses.get(k));
                        r.put("objects", new JSONArray(ids));
                        row.put(k, r);
                    }
                    beforeSave(row, isNew);
                    String id = objectId != null ? objectId : AVStore.newId();
                    row.put("objectId", id);
                    if (!row.has("createdAt")) row.put("createdAt", AVStore.encodeDate(now));
                    row.put("updatedAt", AVStore.encodeDate(now));
                    AVStore.put(className, row);
                    objectId = id;
                    createdAt = (Date) AVStore.decode(row.opt("createdAt"), null);
                    updatedAt = now;
                } catch (JSONException e) {
                    throw new AVException(AVException.INVALID_JSON, e.getMessage());
                }
                // Incremented keys always take the stored sum here, even with fetchWhenSave off,
                // while in LeanCloud's SDK only fetchWhenSave brings the server's counter value
                // back after a save.
                for (String k : increments.keySet()) data.put(k, AVStore.decode(row.opt(k), null));
                dirty.clear();
                increments.clear();
                relationAdds.clear();
                relationRemoves.clear();
                if (fetchWhenSave) load(AVStore.copy(row), null, null);
            }
        }
        afterSave();
    }

    /** Hook for subclasses, after a successful save. */
    void afterSave() {
    }

    private static void saveNested(Object v) throws AVException {
        if (v instanceof AVFile && ((AVFile) v).getObjectId() == null) ((AVFile) v).save();
        else if (v instanceof AVObject && ((AVObject) v).getObjectId() == null) ((AVObject) v).save();
        else if (v instanceof Collection) for (Object x : (Collection<?>) v) saveNested(x);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(SaveCallback callback) {
        AVTask.saveObject(this, callback);
    }

    public static void saveAll(Collection<? extends AVObject> objects) throws AVException {
        for (AVObject o : objects) o.save();
    }

    public static void saveAllInBackground(final Collection<? extends AVObject> objects, final SaveCallback callback) {
        new AVTask<Void>() {
            @Override
            Void run() throws AVException {
                saveAll(objects);
                return null;
            }

            @Override
            void deliver(Void result, AVException e) {
                if (callback != null) callback.done(e);
            }
        }.start();
    }

    public AVObject fetch() throws AVException {
        return fetch(null);
    }

    /** Reloads all fields from the store; includeKeys: comma-separated pointer keys to fill. */
    public AVObject fetch(String includeKeys) throws AVException {
        if (objectId == null) throw new AVException(AVException.MISSING_OBJECT_ID, "Missing objectId.");
        JSONObject row = AVStore.get(className, objectId);
        if (row == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
        List<String> keys = new ArrayList<String>();
        if (includeKeys != null) for (String k : includeKeys.split(",")) if (k.trim().length() > 0) keys.add(k.trim());
        load(row, AVStore.includeTree(keys), null);
        return this;
    }

    public AVObject fetchIfNeeded() throws AVException {
        return dataAvailable ? this : fetch();
    }

    public <T extends AVObject> void fetchInBackground(GetCallback<T> callback) {
        fetchInBackground(false, callback);
    }

    public <T extends AVObject> void fetchIfNeededInBackground(GetCallback<T> callback) {
        fetchInBackground(true, callback);
    }

    private <T extends AVObject> void fetchInBackground(final boolean ifNeeded, final GetCallback<T> callback) {
        new AVTask<AVObject>() {
            @Override
            AVObject run() throws AVException {
                return ifNeeded ? fetchIfNeeded() : fetch();
            }

            @SuppressWarnings("unchecked")
            @Override
            void deliver(AVObject result, AVException e) {
                if (callback != null) callback.done((T) result, e);
            }
        }.start();
    }

    public void delete() throws AVException {
        if (objectId == null) throw new AVException(AVException.MISSING_OBJECT_ID, "Missing objectId.");
        AVStore.remove(className, objectId);
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    public void deleteInBackground(final DeleteCallback callback) {
        new AVTask<Void>() {
            @Override
            Void run() throws AVException {
                delete();
                return null;
            }

            @Override
            void deliver(Void result, AVException e) {
                if (callback != null) callback.done(e);
            }
        }.start();
    }

    public static void deleteAll(Collection<? extends AVObject> objects) throws AVException {
        for (AVObject o : objects) o.delete();
    }

    /** All fields as one JSON row, pointed objects and files included (for parcels). */
    synchronized JSONObject toRow() throws JSONException {
        JSONObject row = new JSONObject();
        row.put("objectId", objectId);
        if (createdAt != null) row.put("createdAt", AVStore.encodeDate(createdAt));
        if (updatedAt != null) row.put("updatedAt", AVStore.encodeDate(updatedAt));
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            if (v instanceof AVRelation) {
                String cls = ((AVRelation<?>) v).getTargetClass();
                JSONObject r = new JSONObject().put("__type", "Relation");
                if (cls != null) r.put("className", cls);
                row.put(e.getKey(), r);
            } else {
                row.put(e.getKey(), AVStore.encode(v, true));
            }
        }
        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        out.writeString(className);
        try {
            out.writeString(toRow().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Parcelable.Creator<AVObject> CREATOR = new Parcelable.Creator<AVObject>() {
        @SuppressWarnings("unchecked")
        @Override
        public AVObject createFromParcel(Parcel in) {
            String javaClass = in.readString();
            String cls = in.readString();
            AVObject o;
            try {
                o = newInstance((Class<? extends AVObject>) Class.forName(javaClass, true, AVObject.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                o = create(cls);
            }
            o.className = cls;
            try {
                o.load(new JSONObject(in.readString()), null, null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };

    @Override
    public String toString() {
        synchronized (this) {
            return getClass().getSimpleName() + "{className=" + className + ", objectId=" + objectId + ", data=" + data + "}";
        }
    }
}
