package app.events;

import com.syvonex.player.core.presentation.model.EventLabel;

/**
 * A presenter that fills a feed of labelled event lists.
 */
public interface FrameRequest {
    void start();

    void pause();

    void resume();

    void destroy();

    /**
     * Requests every label again from the server.
     */
    void reload();

    /**
     * Shows the label again from the database.
     */
    void loadLabel(EventLabel label);

    /**
     * Requests the label's next page from the server.
     */
    void loadNextPage(EventLabel label);
}
