// Stands in for Realm Java's io.realm.Case.
package io.realm;

public enum Case { SENSITIVE, INSENSITIVE }
