package com.syvonex.annotations.data.drawable

/**
 * Class that represents a transformation.
 *
 * Possible transformations:
 * - rotation
 * - scale
 */
data class Transform(
        val rotationAngle: Float,
        val scale: FloatArray,
        val anchor: FloatArray
)
