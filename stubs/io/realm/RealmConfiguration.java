// Stands in for Realm Java's io.realm.RealmConfiguration: names the in-memory store and its schema version.
package io.realm;

public class RealmConfiguration {
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    public String getRealmFileName() { return name; }

    /**
     * Only the file name, whereas Realm gives the file's full path.
     */
    public String getPath() { return name; }

    public long getSchemaVersion() { return schemaVersion; }

    public RealmMigration getMigration() { return migration; }

    public interface CompactOnLaunchCallback {
        boolean shouldCompact(long totalBytes, long usedBytes);
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Nothing to compact in memory. */
        public Builder compactOnLaunch(CompactOnLaunchCallback callback) { return this; }

        /**
         * Ignored, since writes run on any thread here; Realm rejects UI-thread writes unless this
         * is true.
         */
        public Builder allowWritesOnUiThread(boolean allow) { return this; }

        public RealmConfiguration build() { return new RealmConfiguration(this); }
    }
}
