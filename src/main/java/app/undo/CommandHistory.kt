/*
 * perform runs a command and then stacks it for undo; clear empties both stacks.
 */
package app.undo

class CommandHistory {
    private val undoStack = mutableListOf<Command>()
    private val redoStack = mutableListOf<Command>()

    fun perform(operation: Command) :Unit {
        operation.execute()
        undoStack.add(operation)
    }

    fun clear(): Unit {
        undoStack.clear()
        redoStack.clear()
    }

}
