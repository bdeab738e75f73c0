/*
 * Adds one typed field to a Realm class, creating the class when the schema lacks it, then
 * optionally fills existing objects. With addFieldIfNeed the field is added plainly and only when
 * absent. Otherwise it is always added, as primary key, required or plain, in that order of
 * priority. Afterwards a supplied transform function runs over every object, or else a non-null
 * default value is written into the new field. The setters must be called before migrate to take
 * effect.
 */
package app.migration;

import android.util.Log;

import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class AddFieldToExistedMigration<T> implements RealmMigrationStep {

    private static final String TAG = "a";

    private final String className;
    private final String fieldName;
    private final Class<T> fieldType;
    /**
     * Used only when transformFunction is null; a null default leaves the new field's values
     * untouched.
     */
    private T defaultData;
    private RealmObjectSchema.Function transformFunction;
    private boolean isRequired;
    private boolean isPrimaryKey;
    private boolean addFieldIfNeed = false;

    public AddFieldToExistedMigration(String className, String fieldName, Class<T> fieldType) {
        this.className = className;
        this.fieldType = fieldType;
        this.fieldName = fieldName;
    }

    @Override
    public void migrate(RealmSchema realm) {

        Log.d(TAG, "AddFieldToExistedMigration className = " + className + " fieldName = " + fieldName);

        RealmObjectSchema schema = realm.get(className);

        if (schema == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + className);
            schema = realm.create(className);
        }

        // This path ignores the primary-key and required flags.
        if (addFieldIfNeed) {
            if (!schema.hasField(fieldName)) {
                schema.addField(fieldName, fieldType);
            }
        } else {

            // Without addFieldIfNeed the field is added even if it already exists, and Realm
            // rejects a field name that is already present.
            if (isPrimaryKey) {
                schema.addField(fieldName, fieldType, FieldAttribute.PRIMARY_KEY);
            } else if (isRequired) {
                schema.addField(fieldName, fieldType, FieldAttribute.REQUIRED);
            } else {
                schema.addField(fieldName, fieldType);
            }
        }

        // A transform function takes precedence over defaultData, so the two are never both
        // applied.
        if (transformFunction != null) {
            schema.transform(transformFunction);
        } else if (defaultData != null) {
            schema.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set(fieldName, defaultData);
                }
            });
        }

    }

    public void setAddFieldIfNeed(boolean addFieldIfNeed) {
        this.addFieldIfNeed = addFieldIfNeed;
    }

    public void setDefaultData(T defaultData) {
        this.defaultData = defaultData;
    }

    public void setPrimaryKey(boolean primaryKey) {
        isPrimaryKey = primaryKey;
    }

    public void setTransformFunction(RealmObjectSchema.Function transformFunction) {
        this.transformFunction = transformFunction;
    }

    @Override
    public String toString() {
        return "AddFieldToExistedMigration{" +
                "className='" + className + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldType=" + fieldType +
                ", defaultData=" + defaultData +
                ", isRequired=" + isRequired +
                ", isPrimaryKey=" + isPrimaryKey +
                ", transformFunction=" + transformFunction +
                ", addFieldIfNeed=" + addFieldIfNeed +
                '}';
    }
}
