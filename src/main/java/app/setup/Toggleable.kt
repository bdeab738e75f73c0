/*
 * Single query an implementer answers to report whether it is enabled.
 */
package app.setup

interface Toggleable {

    fun isEnabled(): Boolean
}
