/*
 * Base for annotation shapes that carry shape parameters and convert themselves to entities.
 */
package com.syvonex.annotations.data.drawable

import com.syvonex.annotations.data.api.entity.format.DrawableEntity

abstract class AnnotationDrawable @JvmOverloads constructor(
    var shapeParams: ShapeParams,
    var isInitial: Boolean = true
) {

    abstract fun toEntity(): DrawableEntity

}
