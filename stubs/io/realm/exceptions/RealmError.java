// Stands in for Realm Java's io.realm.exceptions.RealmError.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String message) { super(message); }
}
