/*
 * Lists the four end states a player can report, from ERROR to HIDDEN.
 */
package com.syvonex.player.ui.event.player

enum class PlayerEndState {
    ERROR,
    FINISHED,
    CLOSED,
    HIDDEN
}
