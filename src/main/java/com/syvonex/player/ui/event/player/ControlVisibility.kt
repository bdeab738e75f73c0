/*
 * Lists the visibility states a player control can take, including HIDING and APPEARING.
 */
package com.syvonex.player.ui.event.player

enum class ControlVisibility {
    VISIBLE,
    HIDDEN,
    HIDING,
    APPEARING
}
