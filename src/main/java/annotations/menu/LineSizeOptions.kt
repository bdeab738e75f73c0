/*
 * Cycles line sizes through three Float values, smallest first.
 */
package annotations.menu

class LineSizeOptions : CyclicValues<Float>(
    arrayOf(
        0.005f,
        0.010f,
        0.015f
    )
)
