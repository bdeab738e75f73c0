/*
 * Represents an arrow annotation defined by start, control and end points, together with size,
 * position, stroke, visibility times, anchor and transform. It converts itself into an ARROW
 * DrawableEntity, which AnnotationsSerializer gathers for JSON output.
 */
package com.syvonex.annotations.data.drawable

import com.syvonex.annotations.data.api.entity.format.DrawableEntity
import com.syvonex.annotations.data.api.entity.format.ShapeType
import com.syvonex.annotations.data.api.entity.format.TransformEntity

/**
 * The id, size, position and visibility times are fixed at construction, while the points, stroke,
 * anchor and transform stay mutable. toEntity reads their current values at the time it is called.
 */
class ArrowDrawable(
    val id: String,
    val size: FloatArray,
    val position: FloatArray,
    var start: FloatArray,
    var control: FloatArray,
    var end: FloatArray,
    var strokeWidth: Float,
    var strokeColor: String,
    val appearAtTime: Int,
    val disappearAtTime: Int,
    var anchor: FloatArray,
    var transform: Transform,
    shapeParams: ShapeParams
): AnnotationDrawable(shapeParams) {

    /**
     * strokeWidth becomes lineWidth; start, control and end become startPoint, controlPoint and
     * endPoint.
     */
    override fun toEntity(): DrawableEntity =
        DrawableEntity(
            id = id,
            type = ShapeType.ARROW,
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
            ),
            startPoint = start,
            controlPoint = control,
            endPoint = end
        )

    /**
     * Arrays go through contentToString so their values are printed instead of array identities,
     * while shapeParams and isInitial are left out of the text.
     */
    override fun toString(): String {
        return "ArrowDrawable(id='$id', size=${size.contentToString()}, position=${position.contentToString()}, " +
               "start=${start.contentToString()}, control=${control.contentToString()}, end=${end.contentToString()}, " +
               "strokeWidth=$strokeWidth, strokeColor='$strokeColor', appearAtTime=$appearAtTime, " +
               "disappearAtTime=$disappearAtTime, anchor=${anchor.contentToString()}, " +
               "transform=$transform)"
    }

}
