/*
 * A command that appends a shape to the shared annotation list when executed.
 */
package app.undo

import annotations.shape.AnnotationShape

class AddShapeCommand(
    private val shape: AnnotationShape,
    private val annotations: MutableList<AnnotationShape>

) : Command {
    override fun execute() {
        annotations.add(shape)
    }
}
