// Stands in for Realm Java (io.realm.Realm): an in-memory object store per configuration file name, because
// Realm's native library can't load on a desktop JVM. Only the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;

public class Realm implements Closeable {
    /** The objects of one realm file, keyed by model class. */
    static final class Store {
        final Map<Class<?>, List<Object>> objects = new HashMap<>();
        final Object writeLock = new Object();
        long version = -1;

        synchronized List<Object> of(Class<?> c) { return objects.computeIfAbsent(c, k -> new ArrayList<>()); }

        /** Deletes the object; as in Realm, lists that hold it drop it and links to it become null. */
        synchronized boolean remove(Object o) {
            List<Object> l = objects.get(o.getClass());
            boolean removed = l != null && l.removeIf(x -> x == o);
            for (List<Object> each : objects.values()) {
                for (Object holder : each) {
                    for (Field f : fields(holder.getClass())) {
                        Object v = read(holder, f);
                        if (v == o) write(holder, f, null);
                        else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(x -> x == o);
                    }
                }
            }
            return removed;
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static final java.util.concurrent.ExecutorService ASYNC = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });

    final Store store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) { store = STORES.computeIfAbsent(configuration.getRealmFileName(), k -> new Store()); }
        synchronized (store) {
            if (store.version >= 0 && store.version < configuration.getSchemaVersion()) {
                if (configuration.getMigration() == null) throw new io.realm.exceptions.RealmMigrationNeededException(configuration.getPath(), "Migration is required");
                // The migration gets a new, empty DynamicRealm here, so it sees none of the stored
                // objects, whereas Realm hands it the existing data.
                configuration.getMigration().migrate(new DynamicRealm(), store.version, configuration.getSchemaVersion());
            } else if (store.version > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion() + " is less than last set version " + store.version);
            }
            store.version = configuration.getSchemaVersion();
        }
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) { defaultConfiguration = configuration; }

    public static synchronized RealmConfiguration getDefaultConfiguration() { return defaultConfiguration; }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) { return new Realm(configuration); }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Drops the store even while instances of it are open, and those keep the old store; Realm
        // throws IllegalStateException if any instance is still open.
        synchronized (STORES) { return STORES.remove(configuration.getRealmFileName()) != null; }
    }

    public RealmConfiguration getConfiguration() { return configuration; }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(() -> { synchronized (store) { return new ArrayList<>(store.of(clazz)); } });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess { void onSuccess(); }

        interface OnError { void onError(Throwable error); }
    }

    /** Runs the transaction under the file's write lock; on an exception its inserts and deletes are undone. */
    public void executeTransaction(Transaction transaction) {
        // A nested call simply reenters this lock, and a failure restores only which objects
        // exist, not field values the transaction wrote; Realm rejects nested transactions and
        // rolls back every change.
        synchronized (store.writeLock) {
            Map<Class<?>, List<Object>> before = new HashMap<>();
            synchronized (store) { store.objects.forEach((k, v) -> before.put(k, new ArrayList<>(v))); }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                synchronized (store) { store.objects.clear(); store.objects.putAll(before); }
                throw e;
            }
        }
    }

    /** Runs the transaction on a background thread with its own instance; the callbacks go to the calling thread's looper. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        // Without a Looper the callbacks run on the background thread, while Realm throws
        // IllegalStateException when callbacks are given on such a thread.
        Handler handler = looper == null ? null : new Handler(looper);
        ASYNC.execute(() -> {
            Throwable failure = null;
            try (Realm realm = new Realm(configuration)) {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            }
            final Throwable error = failure;
            Runnable callback = () -> {
                if (error == null && onSuccess != null) onSuccess.onSuccess();
                else if (error != null && onError != null) onError.onError(error);
            };
            if (handler != null) handler.post(callback); else callback.run();
        });
    }

    public void executeTransactionAsync(Transaction transaction) { executeTransactionAsync(transaction, null, null); }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) { executeTransactionAsync(transaction, onSuccess, null); }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) { executeTransactionAsync(transaction, null, onError); }

    /**
     * The given object itself becomes managed and is returned, and no transaction is needed; Realm
     * returns a managed copy, leaving the original unmanaged, and throws outside a transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) { return manage(object, false); }

    /**
     * A class without a primary key is simply added here; Realm throws IllegalArgumentException
     * for it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) { return manage(object, true); }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : new ArrayList<>(toList(objects))) out.add(copyToRealm(e));
        return out;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : new ArrayList<>(toList(objects))) out.add(copyToRealmOrUpdate(e));
        return out;
    }

    public void insertOrUpdate(RealmObject object) { copyToRealmOrUpdate(object); }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) { copyToRealmOrUpdate(new ArrayList<RealmObject>(objects)); }

    /**
     * Linked objects are shared rather than copied, and unmanaged objects are accepted; Realm
     * copies the whole graph and rejects unmanaged or deleted objects.
     */
    public <E extends RealmObject> E copyFromRealm(E object) { return copy(object); }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E e : objects) out.add(copy(e));
        return out;
    }

    /**
     * Other objects keep their links and list entries to the removed objects here, while Realm
     * clears them.
     */
    public void delete(Class<? extends RealmObject> clazz) { synchronized (store) { store.objects.remove(clazz); } }

    public void deleteAll() { synchronized (store) { store.objects.clear(); } }

    private static <E> List<E> toList(Iterable<E> it) {
        List<E> l = new ArrayList<>();
        for (E e : it) l.add(e);
        return l;
    }

    /** Puts the object (and the objects it links to) into this realm; an object held by another realm is copied first. */
    @SuppressWarnings("unchecked")
    private <E> E manage(E object, boolean update) {
        if (object == null) return null;
        RealmObject ro = (RealmObject) object;
        if (ro.store == store) return object;
        if (ro.store != null) object = copy(object);
        Field pk = primaryKey(object.getClass());
        synchronized (store) {
            if (pk != null) {
                Object key = read(object, pk);
                for (Object existing : store.of(object.getClass())) {
                    if (Objects.equals(read(existing, pk), key)) {
                        if (!update) throw new io.realm.exceptions.RealmPrimaryKeyConstraintException("Value already exists: " + key);
                        for (Field f : fields(object.getClass())) write(existing, f, read(object, f));
                        object = (E) existing;
                        break;
                    }
                }
            }
            if (((RealmObject) object).store != store) {
                ((RealmObject) object).store = store;
                store.of(object.getClass()).add(object);
            }
        }
        for (Field f : fields(object.getClass())) {
            Object v = read(object, f);
            if (v == null && f.getType() == RealmList.class) write(object, f, new RealmList<>());
            else if (v instanceof RealmObject) write(object, f, manage(v, true));
            else if (v instanceof RealmList) {
                RealmList<Object> l = (RealmList<Object>) v;
                for (int i = 0; i < l.size(); i++) if (l.get(i) instanceof RealmObject) l.set(i, manage(l.get(i), true));
            }
        }
        return object;
    }

    /** A detached copy, lists copied one level deep. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            java.lang.reflect.Constructor<?> c = object.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            E out = (E) c.newInstance();
            for (Field f : fields(object.getClass())) {
                Object v = read(object, f);
                write(out, f, v instanceof RealmList ? new RealmList<>((RealmList<Object>) v) : v);
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new io.realm.exceptions.RealmException("Can't copy " + object.getClass(), e);
        }
    }

    /** The persisted fields of a model class: its own and its superclasses' up to RealmObject, without static, transient or @Ignore ones. */
    static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isAnnotationPresent(Ignore.class) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
        return out;
    }

    static Field primaryKey(Class<?> c) {
        for (Field f : fields(c)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + c.getSimpleName());
    }

    static Object read(Object o, Field f) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static void write(Object o, Field f, Object v) {
        try { f.set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
}
