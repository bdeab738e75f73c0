// Stands in for Realm Java's io.realm.DynamicRealm: the string-keyed view the migration code works on. Here it
// holds its own objects (the in-memory stores keep nothing to migrate across processes).
package io.realm;

import java.util.*;

public class DynamicRealm {
    final Map<String, List<Object>> objects = new HashMap<>();
    private final RealmSchema schema = new RealmSchema(this);

    List<Object> of(String className) { return objects.computeIfAbsent(className, k -> new ArrayList<>()); }

    public RealmSchema getSchema() { return schema; }

    public RealmQuery<DynamicRealmObject> where(String className) { return new RealmQuery<>(() -> new ArrayList<>(of(className))); }

    public DynamicRealmObject createObject(String className, Object primaryKey) {
        DynamicRealmObject o = new DynamicRealmObject(this, className);
        RealmObjectSchema s = schema.get(className);
        if (s != null && s.primaryKey != null) o.values.put(s.primaryKey, primaryKey);
        of(className).add(o);
        return o;
    }

    public void delete(String className) { of(className).clear(); }
}
