// Stands in for Realm Java's io.realm.exceptions.RealmMigrationNeededException.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String message) {
        super(message);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() { return canonicalRealmPath; }
}
