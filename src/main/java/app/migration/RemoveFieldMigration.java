package app.migration;

import io.realm.RealmSchema;

public class RemoveFieldMigration implements RealmMigrationStep {

    private final String className;
    private final String fieldName;

    public RemoveFieldMigration(final String className, final String fieldName) {
        this.className = className;
        this.fieldName = fieldName;
    }

    @Override
    public void migrate(RealmSchema realm) {
        // The result of realm.get(className) is used without the null check the add steps make.
        realm.get(className).removeField(fieldName);
    }
}
