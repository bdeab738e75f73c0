package app.alletor;

/**
 * Playback events of the player screen; no caller in the tree names its members.
 */
public interface PlaybackEventsListener {
}
