package app.migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Passes the result of realm.create(className) to a callback.
 */
public class CreateObjectMigration implements RealmMigrationStep {

    private final String className;
    private final ObjectCallback callback;

    public CreateObjectMigration(final String className, final ObjectCallback callback) {
        this.className = className;
        this.callback = callback;
    }


    @Override
    public void migrate(RealmSchema realm) {
        // A null callback or className makes this step a no-op, and realm.create is not called.
        if (callback !=null && className !=null) {
            callback.accept(realm.create(className));
        }
    }


    public interface ObjectCallback {
        void accept(RealmObjectSchema schema);
    }
}
