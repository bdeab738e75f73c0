/*
 * Runs its added steps against the same schema in insertion order; an empty chain does nothing.
 */
package app.migration;

import io.realm.RealmSchema;

import java.util.ArrayList;
import java.util.List;

public class MigrationChain implements RealmMigrationStep {

    private List<RealmMigrationStep> migrations = new ArrayList<>();

    @Override
    public void migrate(RealmSchema realm) {
        for (RealmMigrationStep step : migrations) {
            step.migrate(realm);
        }
    }

    public void addMigration(RealmMigrationStep step) {
        migrations.add(step);
    }
}
