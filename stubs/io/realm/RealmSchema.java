// Stands in for Realm Java's io.realm.RealmSchema: the classes of a DynamicRealm.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final DynamicRealm realm;
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(DynamicRealm realm) { this.realm = realm; }

    public RealmObjectSchema get(String className) { return classes.get(className); }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema s = new RealmObjectSchema(realm, className);
        // Unlike Realm, which throws for an existing class, this replaces it.
        classes.put(className, s);
        return s;
    }
}
