/*
 * Contract with two no-argument calls, start and destroy, returning nothing.
 */
package app.player.control

interface Lifecycle {
    fun start();
    fun destroy();
}
