// Stands in for Realm Java's io.realm.RealmQuery: filters and sorts the in-memory objects on their fields.
package io.realm;

import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Supplier<List<Object>> source;
    /** One entry per open group: the condition so far, and whether the next one joins it by OR / is negated. */
    private final Deque<Object[]> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Supplier<List<Object>> source) {
        this.source = source;
        groups.push(new Object[]{null, false, false});
    }

    static Object value(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) return null;
            // A path through a list field fails with IllegalArgumentException here, since the list
            // holds no such field; Realm matches it when any element of the list matches.
            o = o instanceof DynamicRealmObject ? ((DynamicRealmObject) o).get(name) : Realm.read(o, Realm.field(o.getClass(), name));
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean same(Object a, Object b, Case casing) {
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) return ((String) a).equalsIgnoreCase((String) b);
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private RealmQuery<E> add(Predicate<Object> p) {
        Object[] g = groups.peek();
        if ((Boolean) g[2]) p = p.negate();
        Predicate<Object> acc = (Predicate<Object>) g[0];
        g[0] = acc == null ? p : (Boolean) g[1] ? acc.or(p) : acc.and(p);
        g[1] = false;
        g[2] = false;
        return this;
    }

    private RealmQuery<E> on(String field, Predicate<Object> p) { return add(o -> p.test(value(o, field))); }

    public RealmQuery<E> equalTo(String field, Object value) { return on(field, v -> same(v, value, Case.SENSITIVE)); }

    public RealmQuery<E> equalTo(String field, String value, Case casing) { return on(field, v -> same(v, value, casing)); }

    public RealmQuery<E> notEqualTo(String field, Object value) { return on(field, v -> !same(v, value, Case.SENSITIVE)); }

    public RealmQuery<E> notEqualTo(String field, String value, Case casing) { return on(field, v -> !same(v, value, casing)); }

    public RealmQuery<E> in(String field, Object[] values) {
        return on(field, v -> { for (Object x : values) if (same(v, x, Case.SENSITIVE)) return true; return false; });
    }

    public RealmQuery<E> contains(String field, String value) { return contains(field, value, Case.SENSITIVE); }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return on(field, v -> v != null && (casing == Case.INSENSITIVE ? v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)) : v.toString().contains(value)));
    }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return on(field, v -> v != null && v.toString().regionMatches(casing == Case.INSENSITIVE, 0, value, 0, value.length()));
    }

    public RealmQuery<E> greaterThan(String field, Object value) { return on(field, v -> v != null && compare(v, value) > 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Object value) { return on(field, v -> v != null && compare(v, value) >= 0); }

    public RealmQuery<E> lessThan(String field, Object value) { return on(field, v -> v != null && compare(v, value) < 0); }

    public RealmQuery<E> lessThanOrEqualTo(String field, Object value) { return on(field, v -> v != null && compare(v, value) <= 0); }

    public RealmQuery<E> isNull(String field) { return on(field, Objects::isNull); }

    public RealmQuery<E> isNotNull(String field) { return on(field, Objects::nonNull); }

    public RealmQuery<E> beginGroup() {
        groups.push(new Object[]{null, false, false});
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> endGroup() {
        Predicate<Object> p = (Predicate<Object>) groups.pop()[0];
        return add(p == null ? o -> true : p);
    }

    public RealmQuery<E> or() {
        groups.peek()[1] = true;
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek()[2] = true;
        return this;
    }

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> c = (a, b) -> compare(value(a, field), value(b, field));
        if (sort == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    @SuppressWarnings("unchecked")
    List<Object> run() {
        Predicate<Object> p = (Predicate<Object>) groups.getLast()[0];
        List<Object> out = new ArrayList<>();
        for (Object o : source.get()) if (p == null || p.test(o)) out.add(o);
        if (order != null) out.sort(order);
        return out;
    }

    public RealmResults<E> findAll() { return new RealmResults<>(this::run); }

    /**
     * Runs the query at once and gives loaded results, whereas Realm loads them later on a Looper
     * thread.
     */
    public RealmResults<E> findAllAsync() { return findAll(); }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        List<Object> l = run();
        return l.isEmpty() ? null : (E) l.get(0);
    }

    public long count() { return run().size(); }
}
