package inject;

/**
 * Hands out a T on each call; the Realm-backed providers open a new repository per call.
 */
public interface Provider2<T> {
    T get();
}
