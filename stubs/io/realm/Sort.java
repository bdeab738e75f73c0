// Stands in for Realm Java's io.realm.Sort.
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
