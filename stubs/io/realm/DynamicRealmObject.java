// Stands in for Realm Java's io.realm.DynamicRealmObject: one object of a DynamicRealm, its fields by name.
package io.realm;

import java.util.*;

public class DynamicRealmObject {
    final Map<String, Object> values = new LinkedHashMap<>();
    private final DynamicRealm realm;
    private final String className;

    DynamicRealmObject(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    public String[] getFieldNames() { return values.keySet().toArray(new String[0]); }

    @SuppressWarnings("unchecked")
    public <E> E get(String field) { return (E) values.get(field); }

    public String getString(String field) { return (String) values.get(field); }

    public Date getDate(String field) { return (Date) values.get(field); }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String field) {
        // A missing list field is created empty here rather than rejected.
        return (RealmList<DynamicRealmObject>) values.computeIfAbsent(field, k -> new RealmList<DynamicRealmObject>());
    }

    public void set(String field, Object value) { values.put(field, value); }

    public void setString(String field, String value) { set(field, value); }

    public void setDate(String field, Date value) { set(field, value); }

    public void setLong(String field, long value) { set(field, value); }

    public void setBoolean(String field, boolean value) { set(field, value); }

    public void deleteFromRealm() { realm.of(className).removeIf(o -> o == this); }
}
