/*
 * Links one Realm class to another through a new field, creating either class when it is absent.
 * Both schemas are resolved, and created if missing, before the field is added. When isSingleLink
 * is true the field becomes a RealmList of the target class; otherwise it is a single object
 * reference.
 */
package app.migration;

import android.util.Log;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class AddRealmObjectToExistedMigration implements RealmMigrationStep {

    private static final String TAG = "b";


    private final String className;
    private final String fieldName;
    private final String fieldSchema;
    private final boolean isSingleLink;


    public AddRealmObjectToExistedMigration(final String className, final boolean isSingleLink, final String fieldName, final String fieldSchema) {
        this.isSingleLink = isSingleLink;
        this.className = className;
        this.fieldName = fieldName;
        this.fieldSchema = fieldSchema;
    }

    @Override
    public void migrate(RealmSchema realm) {

        Log.d(TAG, "AddRealmObjectToExistedMigration className = " + className + " fieldName = " + fieldName + " fieldSchema=" + fieldSchema);

        RealmObjectSchema schema = realm.get(className);
        // The target class is created first so it exists when the field that refers to it is
        // added.
        RealmObjectSchema schemaToField = realm.get(fieldSchema);

        if (schemaToField == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + fieldSchema);
            schemaToField = realm.create(fieldSchema);
        }
        if (schema == null) {
            Log.i(TAG, "Migration. Creating new RealmObject className=" + className);
            schema = realm.create(className);
        }

        if (isSingleLink) {
            schema.addRealmListField(fieldName, schemaToField);
        } else {
            schema.addRealmObjectField(fieldName, schemaToField);
        }
    }
}
