package com.syvonex.player.ui.event;

/**
 * Posted on the event bus by the player screen when the playback of a preview (cut clip) has
 * finished; the player screen itself reacts to it by moving the recording on to saving.
 */
public class PlayerEventStub {
}
