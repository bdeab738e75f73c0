/*
 * One schema change applied to a Realm schema; steps can be grouped and run in order by
 * MigrationChain.
 */
package app.migration;

import io.realm.RealmSchema;

public interface RealmMigrationStep {

    void migrate(RealmSchema realm);
}
