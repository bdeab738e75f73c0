package app.player.control;

/**
 * A view that can show an error message.
 */
public interface ErrorView {
    void showError(String error);

    /**
     * Called by the exception processor before it handles an error for this view.
     */
    default void onErrorReceived() {
    }

    default void onViewDetached() {
    }

    /**
     * Called when a load failed without a message of its own; views with a generic error message
     * show it here.
     */
    default void showGenericError() {
    }
}
