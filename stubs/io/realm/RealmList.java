// Stands in for Realm Java's io.realm.RealmList: a list of model objects, copied on each write, so that a thread
// reading it (as each thread reads its own Realm's version) never meets another thread's transaction changing it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmList<E> extends CopyOnWriteArrayList<E> {
    public RealmList() {}

    @SafeVarargs
    public RealmList(E... objects) { super(Arrays.asList(objects)); }

    RealmList(Collection<E> objects) { super(objects); }

    public boolean isValid() { return true; }

    public boolean isManaged() { return false; }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() { return new RealmQuery<>(() -> new ArrayList<Object>(this)); }

    public boolean deleteAllFromRealm() {
        for (E e : new ArrayList<>(this)) if (e instanceof RealmObject && ((RealmObject) e).isManaged()) RealmObject.deleteFromRealm(e);
        boolean any = !isEmpty();
        clear();
        return any;
    }
}
