/*
 * Builds arrow, cross and oval shapes from a DrawableEntity stored by setEntity, then adds them
 * through the base delegate's history. setEntity must be called first; until then, each add method
 * returns without doing anything. addShapeOfType picks the builder from a ShapeType, and
 * buildTransform converts the entity's optional transform into a Transform.
 */
package shapes

import android.util.Log
import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.api.entity.format.ShapeType
import com.syvonex.annotations.data.drawable.ArrowDrawable
import com.syvonex.annotations.data.drawable.CrossDrawable
import com.syvonex.annotations.data.drawable.OvalDrawable
import com.syvonex.annotations.data.drawable.ShapeParams
import com.syvonex.annotations.data.drawable.Transform
import annotations.shape.ArrowShapeLayer
import annotations.shape.CrossShapeLayer
import annotations.shape.OvalShapeLayer

class AddShapeDelegate(private val shapeParams: ShapeParams) :
    AbsShapeDelegate(shapeParams.annotationsView) {
    private var entity: DrawableEntity? = null
    private fun buildTransform(data: DrawableEntity): Transform {
        // The transform is copied only when rotate is set, and then scale and anchor must each
        // hold at least two values, or the !! and index reads throw. Without rotate, the result
        // has zero rotation and empty scale and anchor arrays.
        return if (data.transform != null && data.transform.rotate != null) {
            Transform(
                data.transform.rotate,
                floatArrayOf(data.transform.scale!![0], data.transform.scale[1]),
                floatArrayOf(data.transform.anchor!![0], data.transform.anchor[1])
            )
        } else {
            Transform(
                0f,
                FloatArray(0),
                FloatArray(0)
            )
        }
    }

    fun addArrow() {
        // The local copy lets the nullable property be used as non-null below.
        val entity = entity ?: return
        // The start, control and end points must each be non-null with at least two values; only
        // the first two are copied.
        val shape = ArrowDrawable(
            entity.id,
            entity.size,
            entity.position,
            floatArrayOf(entity.startPoint!![0], entity.startPoint[1]),
            floatArrayOf(entity.controlPoint!![0], entity.controlPoint[1]),
            floatArrayOf(entity.endPoint!![0], entity.endPoint[1]),
            entity.lineWidth,
            entity.strokeColor,
            entity.appearAtTime,
            entity.disappearAtTime,
            entity.anchor,
            buildTransform(entity),
            shapeParams
        )

        // Every shape built from an entity has isInitial set to false before it is added.
        shape.isInitial = false

        Log.i("AbsAddShapeDelegate", "Adding Arrow Shape:" + shape)

        addShape(ArrowShapeLayer(shape))
    }

    fun addCross() {
        val entity = entity ?: return
        val shape = CrossDrawable(
            entity.id,
            entity.size,
            entity.position,
            entity.lineWidth,
            entity.strokeColor,
            entity.appearAtTime,
            entity.disappearAtTime,
            entity.anchor,
            buildTransform(entity),
            shapeParams
        )

        shape.isInitial = false

        Log.i("AbsAddShapeDelegate", "Adding Cross Shape:" + shape)
        addShape(CrossShapeLayer(shape))
    }

    fun addOval() {
        val entity = entity ?: return
        val shape = OvalDrawable(
            entity.id,
            entity.size,
            entity.position,
            entity.lineWidth,
            entity.strokeColor,
            entity.appearAtTime,
            entity.disappearAtTime,
            entity.anchor,
            buildTransform(entity),
            shapeParams
        )

        shape.isInitial = false

        Log.i("AbsAddShapeDelegate", "Adding Oval Shape:" + shape)
        addShape(OvalShapeLayer(shape))
    }


    fun addShapeOfType(type: ShapeType?) {
        // A null type, or any other ShapeType value, is logged and skipped instead of added.
        when (type) {
            ShapeType.OVAL -> addOval()
            ShapeType.ARROW -> addArrow()
            ShapeType.CROSS -> addCross()
            else -> Log.e("AbsAddShapeDelegate", "Can't add shape with type: " + type + ". Skipping...")
        }
    }

    /**
     * Replaces the entity used by all later add calls, so the same entity can be added several
     * times.
     */
    fun setEntity(entity: DrawableEntity) {
        this.entity = entity
    }

}
