// Stands in for Realm Java's io.realm.exceptions.RealmPrimaryKeyConstraintException.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) { super(message); }
}
