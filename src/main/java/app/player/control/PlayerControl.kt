/*
 * Adds stop and pause to the start and destroy from Lifecycle.
 */
package app.player.control

interface PlayerControl : Lifecycle {
    fun stop()
    fun pause()
}
