// Stand-in for LeanCloud's AVRelation (not served by any registry): a many-to-many link kept on the
// owner object (the ids of the members); changes are stored by the owner's next save.
package com.avos.avoscloud;

import java.util.Collection;

public class AVRelation<T extends AVObject> {
    private final AVObject parent;
    private final String key;
    private String targetClass;

    AVRelation(AVObject parent, String key, String targetClass) {
        this.parent = parent;
        this.key = key;
        this.targetClass = targetClass;
    }

    public void add(T object) {
        parent.relationChange(key, object, true);
    }

    public void addAll(Collection<T> objects) {
        for (T o : objects) add(o);
    }

    public void remove(T object) {
        parent.relationChange(key, object, false);
    }

    public AVObject getParent() {
        return parent;
    }

    public String getKey() {
        return key;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String targetClass) {
        this.targetClass = targetClass;
    }

    /** Query over the saved members of this relation. */
    public <M extends AVObject> AVQuery<M> getQuery() {
        return getQuery(null);
    }

    public <M extends AVObject> AVQuery<M> getQuery(Class<M> clazz) {
        String cls = targetClass;
        if (cls == null) cls = AVQuery.relationClass(parent, key);
        if (cls == null && clazz != null) cls = AVObject.nameOf(clazz);
        AVQuery<M> q = new AVQuery<M>(cls, clazz);
        q.whereRelatedTo(parent, key);
        return q;
    }
}
