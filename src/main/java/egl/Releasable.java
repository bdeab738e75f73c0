package egl;

/**
 * Something holding GL or EGL resources that are freed by {@link #release()}.
 */
public interface Releasable {
    void release();
}
