/*
 * An AnnotationDrawable that holds a string id and a center PointF, and passes its ShapeParams on
 * to the base class.
 */
package com.syvonex.annotations.data.drawable

import android.graphics.PointF

import com.syvonex.annotations.data.api.entity.format.DrawableEntity

class TextAnnotationDrawable(
        val id: String,
        val center: PointF,
        shapeParams: ShapeParams
) : AnnotationDrawable(shapeParams) {

    override fun toEntity(): DrawableEntity {
        TODO("not implemented")
    }

}
