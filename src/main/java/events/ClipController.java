package events;

/**
 * The host of the player screen, asked whether a cut clip is still being made before another one
 * is started.
 */
public interface ClipController {
    boolean isClipInProgress();
}
