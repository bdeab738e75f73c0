package app.player.control;

/**
 * An error view that shows loading state for a purpose of type T (a label, a load mode, ...).
 */
public interface BaseView<T> extends ErrorView {
    void showLoading(T purpose);

    void hideLoading(T purpose);
}
