package annotations.shape

/**
 * This enum class describes all states that dynamic shape can be in.
 */
enum class ShapeState {
    /**
     * ArrowShapeLayer shows its handles for every state except DEFAULT.
     */
    DEFAULT,
    SELECTED,
    SCALING,
    TRANSFORMATION,
    ROTATION
}
