package app.scoreboard;

import app.player.control.ErrorView;

/**
 * Receives the scoreboard link requested for an event.
 */
public interface ScoreboardLinkView extends ErrorView {
    void showScoreboardLink(String eventId, String url);

    /**
     * Called before the error itself is reported through {@link ErrorView}.
     */
    default void onScoreboardLinkFailed(String eventId) {
    }
}
