// Stands in for Realm Java's io.realm.RealmResults: a live view that runs its query again on each read.
package io.realm;

import java.util.*;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<Object>> query;

    RealmResults(Supplier<List<Object>> query) { this.query = query; }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) { return (E) query.get().get(index); }

    @Override
    public int size() { return query.get().size(); }

    /** Iterates over a snapshot, so objects may be deleted while iterating. */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() { return (Iterator<E>) new ArrayList<>(query.get()).iterator(); }

    public boolean isValid() { return true; }

    public boolean isLoaded() { return true; }

    public RealmQuery<E> where() { return new RealmQuery<>(query); }

    public RealmResults<E> sort(String field) { return where().sort(field).findAll(); }

    public RealmResults<E> sort(String field, Sort sort) { return where().sort(field, sort).findAll(); }

    public E first() { return get(0); }

    public E last() { return get(size() - 1); }

    public boolean deleteAllFromRealm() {
        List<Object> all = query.get();
        for (Object o : all) RealmObject.deleteFromRealm(o);
        return !all.isEmpty();
    }
}
