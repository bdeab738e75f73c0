/*
 * Upgrades a Realm one version at a time, running one RealmMigrationStep per version against the
 * realm's schema.
 */
package app.database.migration;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import app.migration.RealmMigrationStep;

public class RealmMigrationRunner implements RealmMigration {

    public static final String TAG = "b";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema dynamicRealm = realm.getSchema();

        RealmMigrations migrations = RealmMigrations.getInstance();

        // Each pass runs the step that leaves the current oldVersion. With old 3 and new 5, the
        // steps for 3 and 4 run in order and the log shows 5. When there is no regular step for a
        // version, buildLegacyMigration supplies one and also receives the DynamicRealm.
        while (oldVersion < newVersion) {
            RealmMigrationStep migration = migrations.buildMigration(oldVersion);
            if (migration == null) {
                migration = migrations.buildLegacyMigration(oldVersion, realm);
            }
            migration.migrate(dynamicRealm);
            oldVersion++;
        }
        Log.d(TAG, "Realm migration is finished. Final version is:" + oldVersion);
    }
}
