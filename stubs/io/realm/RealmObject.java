// Stands in for Realm Java's io.realm.RealmObject: base of the model classes; knows the in-memory store holding it.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() { deleteFromRealm(this); }

    public final boolean isValid() { return isValid(this); }

    public final boolean isManaged() { return store != null; }

    public static void deleteFromRealm(Object object) {
        RealmObject o = (RealmObject) object;
        if (o.store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        o.store.remove(o);
    }

    /** Unmanaged objects are always valid; managed ones until deleted. */
    public static boolean isValid(Object object) {
        RealmObject o = (RealmObject) object;
        if (o.store == null) return true;
        synchronized (o.store) { return o.store.of(o.getClass()).stream().anyMatch(x -> x == o); }
    }
}
