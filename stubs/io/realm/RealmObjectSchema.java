// Stands in for Realm Java's io.realm.RealmObjectSchema: the fields of one class of a DynamicRealm.
package io.realm;

import java.util.*;

public class RealmObjectSchema {
    private final DynamicRealm realm;
    private final String className;
    /** Field name to its type: a Class, or the linked RealmObjectSchema. */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Set<String> required = new HashSet<>();
    String primaryKey;

    RealmObjectSchema(DynamicRealm realm, String className) {
        this.realm = realm;
        this.className = className;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    public String getClassName() { return className; }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        fields.put(fieldName, fieldType);
        for (FieldAttribute a : attributes) {
            if (a == FieldAttribute.PRIMARY_KEY) primaryKey = fieldName;
            // A primitive field given no attributes is not marked required here, though Realm
            // always treats primitive fields as required.
            if (a == FieldAttribute.REQUIRED || fieldType.isPrimitive()) required.add(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        // An existing field name is silently replaced here, while Realm throws
        // IllegalArgumentException.
        fields.put(fieldName, objectSchema);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        fields.put(fieldName, objectSchema);
        for (Object o : realm.of(className)) ((DynamicRealmObject) o).getList(fieldName);
        return this;
    }

    public boolean hasField(String fieldName) { return fields.containsKey(fieldName); }

    public RealmObjectSchema removeField(String fieldName) {
        if (fields.remove(fieldName) == null) throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        required.remove(fieldName);
        if (fieldName.equals(primaryKey)) primaryKey = null;
        for (Object o : realm.of(className)) ((DynamicRealmObject) o).values.remove(fieldName);
        return this;
    }

    public boolean isRequired(String fieldName) { return required.contains(fieldName); }

    public RealmObjectSchema setRequired(String fieldName, boolean isRequired) {
        // Any name is accepted here, even one that is not a field; Realm throws for it.
        if (isRequired) required.add(fieldName); else required.remove(fieldName);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Object o : new ArrayList<>(realm.of(className))) function.apply((DynamicRealmObject) o);
        return this;
    }
}
