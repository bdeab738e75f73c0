/*
 * A command that deletes the first equal shape from the shared list; absence is a no-op.
 */
package app.undo

import annotations.shape.AnnotationShape

class RemoveShapeCommand(
    private val shape: AnnotationShape,
    private val annotations: MutableList<AnnotationShape>
) : Command {
    override fun execute() {
        this.annotations.remove(shape)
    }
}
