/*
 * Creates the two kinds of shape delegate, each built over the annotations view held by the given
 * ShapeParams.
 */
package shapes

import com.syvonex.annotations.data.drawable.ShapeParams

class ShapeDelegateFactory {

    companion object {
        fun createDefault(shapeParams: ShapeParams): DefaultShapeDelegate {
            return DefaultShapeDelegate(shapeParams)
        }

        fun createAdd(shapeParams: ShapeParams): AddShapeDelegate {
            return AddShapeDelegate(shapeParams)
        }
    }

}
