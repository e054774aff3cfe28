// Stand-in for LeanCloud's AVQuery (not served by any registry): filters, sorts, pages and counts the
// rows of one class in the local store, fills included pointers, and answers as the registered
// subclass. The cache policy is accepted and ignored: the store is always at hand.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
    }

    /** One condition on a stored row. */
    abstract static class Cond {
        void prepare() {
        }

        abstract boolean match(JSONObject row);
    }

    private final String className;
    private final Class<T> clazz;
    private final List<Cond> conds = new ArrayList<Cond>();
    private final List<String> orderKeys = new ArrayList<String>();
    private final List<Boolean> orderAsc = new ArrayList<Boolean>();
    private final Set<String> includes = new LinkedHashSet<String>();
    private Set<String> selected;
    private int limit = -1;
    private int skip;
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;
    private long maxCacheAge;

    public AVQuery(String className) {
        this(className, null);
    }

    AVQuery(String className, Class<T> clazz) {
        this.className = className;
        this.clazz = clazz;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className, null);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        String name = AVObject.nameOf(clazz);
        if (name != null && clazz != AVObject.class) AVObject.registerSubclass(clazz);
        return new AVQuery<T>(name, clazz);
    }

    public String getClassName() {
        return className;
    }

    // ---- values ----

    /** The stored value at key ("a.b" walks into plain JSON objects). */
    static Object value(JSONObject row, String key) {
        Object v = row.opt(key);
        if (v == null && key.contains(".")) {
            Object cur = row;
            for (String part : key.split("\\.")) {
                if (!(cur instanceof JSONObject)) return null;
                cur = ((JSONObject) cur).opt(part);
            }
            v = cur;
        }
        return v;
    }

    /** Stored JSON or caller value to something comparable (pointers and files by id). */
    static Object norm(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof AVObject) return ((AVObject) v).getObjectId();
        if (v instanceof AVFile) return ((AVFile) v).getObjectId();
        String type = AVStore.typeOf(v);
        if ("Date".equals(type)) return AVStore.parseDate(((JSONObject) v).optString("iso"));
        if ("Pointer".equals(type) || "File".equals(type)) return ((JSONObject) v).optString("objectId", null);
        return v;
    }

    /** Comparison of two normalized values, or null when they are of different kinds. */
    static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean && b instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return null;
    }

    /** Equality; a stored array matches when one of its elements does. */
    static boolean same(Object stored, Object wanted) {
        if (stored instanceof JSONArray) {
            JSONArray a = (JSONArray) stored;
            for (int i = 0; i < a.length(); i++) if (same(a.opt(i), wanted)) return true;
            return false;
        }
        Object s = norm(stored);
        Object w = norm(wanted);
        if (s == null || w == null) return s == null && w == null;
        Integer c = compare(s, w);
        return c != null ? c == 0 : s.equals(w);
    }

    // ---- conditions ----

    private AVQuery<T> add(Cond c) {
        conds.add(c);
        return this;
    }

    public AVQuery<T> whereEqualTo(final String key, final Object value) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                return same(value(row, key), value);
            }
        });
    }

    public AVQuery<T> whereNotEqualTo(final String key, final Object value) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                return !same(value(row, key), value);
            }
        });
    }

    private AVQuery<T> range(final String key, final Object value, final int sign, final boolean orEqual) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                Integer c = compare(norm(value(row, key)), norm(value));
                return c != null && (c * sign > 0 || orEqual && c == 0);
            }
        });
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return range(key, value, 1, false);
    }

    public AVQuery<T> whereGreaterThanOrEqualTo(String key, Object value) {
        return range(key, value, 1, true);
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        return range(key, value, -1, false);
    }

    public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        return range(key, value, -1, true);
    }

    public AVQuery<T> whereContainedIn(final String key, final Collection<?> values) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                for (Object v : values) if (same(value(row, key), v)) return true;
                return false;
            }
        });
    }

    public AVQuery<T> whereNotContainedIn(final String key, final Collection<?> values) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                for (Object v : values) if (same(value(row, key), v)) return false;
                return true;
            }
        });
    }

    public AVQuery<T> whereContains(final String key, final String substring) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                Object v = value(row, key);
                return v instanceof String && ((String) v).contains(substring);
            }
        });
    }

    public AVQuery<T> whereStartsWith(final String key, final String prefix) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                Object v = value(row, key);
                return v instanceof String && ((String) v).startsWith(prefix);
            }
        });
    }

    public AVQuery<T> whereExists(final String key) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                return norm(value(row, key)) != null;
            }
        });
    }

    public AVQuery<T> whereDoesNotExist(final String key) {
        return add(new Cond() {
            boolean match(JSONObject row) {
                return norm(value(row, key)) == null;
            }
        });
    }

    /** The pointer at key is one of the objects the other query finds. */
    public AVQuery<T> whereMatchesQuery(final String key, final AVQuery<?> query) {
        return add(new Cond() {
            Set<String> ids;

            void prepare() {
                ids = query.matchingIds();
            }

            boolean match(JSONObject row) {
                return ids.contains(norm(value(row, key)));
            }
        });
    }

    public AVQuery<T> whereDoesNotMatchQuery(final String key, final AVQuery<?> query) {
        return add(new Cond() {
            Set<String> ids;

            void prepare() {
                ids = query.matchingIds();
            }

            boolean match(JSONObject row) {
                return !ids.contains(norm(value(row, key)));
            }
        });
    }

    /** Members of the relation key of parent (as saved). */
    AVQuery<T> whereRelatedTo(final AVObject parent, final String key) {
        return add(new Cond() {
            Set<String> ids;

            void prepare() {
                ids = new HashSet<String>();
                JSONObject row = AVStore.get(parent.getClassName(), parent.getObjectId());
                JSONArray a = row == null || row.optJSONObject(key) == null ? null : row.optJSONObject(key).optJSONArray("objects");
                for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optString(i));
            }

            boolean match(JSONObject row) {
                return ids.contains(row.optString("objectId"));
            }
        });
    }

    /** The member class saved for a relation, if any. */
    static String relationClass(AVObject parent, String key) {
        JSONObject row = AVStore.get(parent.getClassName(), parent.getObjectId());
        JSONObject r = row == null ? null : row.optJSONObject(key);
        return r == null ? null : r.optString("className", null);
    }

    private static <T extends AVObject> AVQuery<T> combine(List<AVQuery<T>> queries, final boolean all) {
        if (queries == null || queries.isEmpty()) throw new IllegalArgumentException("Queries cannot be empty");
        AVQuery<T> first = queries.get(0);
        final List<AVQuery<T>> parts = new ArrayList<AVQuery<T>>(queries);
        AVQuery<T> q = new AVQuery<T>(first.className, first.clazz);
        return q.add(new Cond() {
            void prepare() {
                for (AVQuery<T> p : parts) for (Cond c : p.conds) c.prepare();
            }

            boolean match(JSONObject row) {
                for (AVQuery<T> p : parts) if (p.matches(row) != all) return !all;
                return all;
            }
        });
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        return combine(queries, false);
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        return combine(queries, true);
    }

    // ---- shape of the answer ----

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> selectKeys(Collection<String> keys) {
        if (selected == null) selected = new HashSet<String>();
        selected.addAll(keys);
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orderKeys.clear();
        orderAsc.clear();
        return addAscendingOrder(key);
    }

    public AVQuery<T> orderByDescending(String key) {
        orderKeys.clear();
        orderAsc.clear();
        return addDescendingOrder(key);
    }

    public AVQuery<T> addAscendingOrder(String key) {
        orderKeys.add(key);
        orderAsc.add(true);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        orderKeys.add(key);
        orderAsc.add(false);
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        return limit(limit);
    }

    public int getLimit() {
        return limit;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        return skip(skip);
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        cachePolicy = policy;
        return this;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * The age is only kept for getMaxCacheAge and nothing reads it here, while LeanCloud's SDK
     * uses it to let cached query results expire.
     */
    public AVQuery<T> setMaxCacheAge(long maxCacheAge) {
        this.maxCacheAge = maxCacheAge;
        return this;
    }

    public long getMaxCacheAge() {
        return maxCacheAge;
    }

    // ---- running ----

    private boolean matches(JSONObject row) {
        for (Cond c : conds) if (!c.match(row)) return false;
        return true;
    }

    /** Matching rows, filtered and sorted (no paging). */
    private List<JSONObject> rows() {
        synchronized (AVStore.LOCK) {
            for (Cond c : conds) c.prepare();
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject row : AVStore.all(className)) if (matches(row)) out.add(row);
            if (!orderKeys.isEmpty()) {
                Collections.sort(out, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        for (int i = 0; i < orderKeys.size(); i++) {
                            Object x = norm(value(a, orderKeys.get(i)));
                            Object y = norm(value(b, orderKeys.get(i)));
                            Integer c;
                            if (x == null || y == null) c = x == null ? (y == null ? 0 : -1) : 1;
                            else {
                                c = AVQuery.compare(x, y);
                                if (c == null) c = x.getClass().getName().compareTo(y.getClass().getName());
                            }
                            if (c != 0) return orderAsc.get(i) ? c : -c;
                        }
                        return 0;
                    }
                });
            }
            return out;
        }
    }

    Set<String> matchingIds() {
        Set<String> ids = new HashSet<String>();
        for (JSONObject row : rows()) ids.add(row.optString("objectId"));
        return ids;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        synchronized (AVStore.LOCK) {
            List<JSONObject> rows = rows();
            int from = Math.min(Math.max(skip, 0), rows.size());
            // With no limit set (the -1 default), every matching row after skip is returned, and a
            // set limit has no cap, unlike LeanCloud's server, which returns 100 rows by default
            // and at most 1000.
            int to = limit >= 0 ? Math.min(rows.size(), from + limit) : rows.size();
            List<T> out = new ArrayList<T>();
            java.util.Map<String, Object> tree = AVStore.includeTree(includes);
            for (JSONObject row : rows.subList(from, to)) {
                AVObject o = clazz != null && clazz != AVObject.class ? AVObject.newInstance(clazz) : AVObject.create(className);
                o.className = className;
                o.load(row, tree, selected);
                out.add((T) o);
            }
            return out;
        }
    }

    public T getFirst() throws AVException {
        int old = limit;
        limit = 1;
        try {
            List<T> l = find();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            limit = old;
        }
    }

    public T get(String objectId) throws AVException {
        AVQuery<T> q = new AVQuery<T>(className, clazz);
        q.includes.addAll(includes);
        q.selected = selected;
        q.whereEqualTo("objectId", objectId);
        T o = q.getFirst();
        if (o == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
        return o;
    }

    public int count() throws AVException {
        return rows().size();
    }

    public void findInBackground(final FindCallback<T> callback) {
        new AVTask<List<T>>() {
            @Override
            List<T> run() throws AVException {
                return find();
            }

            @Override
            void deliver(List<T> result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        new AVTask<T>() {
            @Override
            T run() throws AVException {
                // The background form reports "not found" as an error, as its callers expect.
                T first = getFirst();
                if (first == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "no results found");
                return first;
            }

            @Override
            void deliver(T result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        new AVTask<T>() {
            @Override
            T run() throws AVException {
                return get(objectId);
            }

            @Override
            void deliver(T result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public void countInBackground(final CountCallback callback) {
        new AVTask<Integer>() {
            @Override
            Integer run() throws AVException {
                return count();
            }

            @Override
            void deliver(Integer result, AVException e) {
                if (callback != null) callback.done(result == null ? 0 : result, e);
            }
        }.start();
    }
}
