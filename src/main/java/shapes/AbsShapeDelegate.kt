/*
 * Serves as the shared base for delegates that add and remove annotation shapes on a
 * SurfaceAnnotationsView. Every add or remove goes through a CommandHistory owned by this delegate
 * and acts on the view's shapeLayers. Selection is then updated: an added shape becomes selected,
 * and a removal deselects everything.
 */
package shapes

import android.util.Log
import annotations.shape.AnnotationShape
import app.undo.AddShapeCommand
import app.undo.CommandHistory
import app.undo.RemoveShapeCommand
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView

abstract class AbsShapeDelegate(surfaceView: SurfaceAnnotationsView) {

    private val annotationsView = surfaceView
    private val history = CommandHistory()

    protected fun addShape(shapeLayer: AnnotationShape) {
        history.perform(AddShapeCommand(shapeLayer, annotationsView.shapeLayers))
        annotationsView.selectShape(shapeLayer)
    }

    open fun removeSelectedShape() {
        val shape = annotationsView.selectedShape ?: run {
            Log.i("AbsShapeDelegate", "shape == null. Can't remove")
            return
        }
        removeShape(shape)
    }

    protected fun removeShape(shapeLayer: AnnotationShape) {
        history.perform(RemoveShapeCommand(shapeLayer, annotationsView.shapeLayers))
        annotationsView.deselectAll()
    }

    open fun clear() {
        annotationsView.clearShapes()
        // The history is emptied together with the view, so no recorded command is left for shapes
        // that were cleared.
        history.clear()
    }
}
