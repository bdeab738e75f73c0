/*
 * Represents a cross annotation by size, position, stroke, visibility times, anchor and transform,
 * and turns it into a CROSS DrawableEntity for serialization. It has no point fields, so its
 * entity carries only the shared shape data.
 */
package com.syvonex.annotations.data.drawable

import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.api.entity.format.ShapeType
import com.syvonex.annotations.data.api.entity.format.TransformEntity

/**
 * Every constructor field is mutable, so changes made after construction show up in the next
 * toEntity call.
 */
class CrossDrawable(
    var id: String,
    var size: FloatArray,
    var position: FloatArray,
    var strokeWidth: Float,
    var strokeColor: String,
    var appearAtTime: Int,
    var disappearAtTime: Int,
    var anchor: FloatArray,
    var transform: Transform,
    shapeParams: ShapeParams
) : AnnotationDrawable(shapeParams) {

    /**
     * Uses the same field mapping as ArrowDrawable but passes no start, control or end points.
     */
    override fun toEntity(): DrawableEntity =
        DrawableEntity(
            id = id,
            type = ShapeType.CROSS,
            appearAtTime = appearAtTime,
            disappearAtTime = disappearAtTime,
            lineWidth = strokeWidth,
            strokeColor = strokeColor,
            size = size,
            position = position,
            anchor = anchor,
            transform = TransformEntity(
                transform.rotationAngle,
                transform.scale,
                transform.anchor
            )
        )

    /**
     * The output lists the same fields as the constructor, except shapeParams, with the arrays
     * shown element by element through contentToString.
     */
    override fun toString(): String {
        return "CrossDrawable(id='$id', size=${size.contentToString()}, position=${position.contentToString()}, " +
               "strokeWidth=$strokeWidth, strokeColor='$strokeColor', appearAtTime=$appearAtTime, " +
               "disappearAtTime=$disappearAtTime, anchor=${anchor.contentToString()}, transform=$transform)"
    }

}
