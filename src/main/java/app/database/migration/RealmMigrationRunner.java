package app.database.migration;

import android.util.Log;

import io.realm.e0_2;
import io.realm.h_2;
import io.realm.l0_2;

import app.migration.RealmMigrationStep;

public class RealmMigrationRunner implements e0_2 {

    public static final String TAG = "b";

    @Override
    public void a(h_2 realm, long oldVersion, long newVersion) {
        l0_2 dynamicRealm = realm.y();

        RealmMigrations migrations = RealmMigrations.getInstance();

        // Steps run one version at a time. For example, going from 3 to 5 runs the steps for 3 and
        // 4 and logs 5.
        while (oldVersion < newVersion) {
            RealmMigrationStep migration = migrations.buildMigration(oldVersion);
            if (migration == null) {
                // The legacy builder is consulted only when buildMigration has no step for that
                // version.
                migration = migrations.buildLegacyMigration(oldVersion, realm);
            }
            migration.migrate(dynamicRealm);
            oldVersion++;
        }
        Log.d(TAG, "Realm migration is finished. Final version is:" + oldVersion);
    }
}
