/*
 * A single action that CommandHistory can run and record.
 */
package app.undo

interface Command {
    fun execute()
}
