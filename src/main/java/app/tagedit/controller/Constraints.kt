/*
 * Holds nested ranges and a current value, and validates them when built. In tolerant mode the
 * init block shrinks the given Range objects in place so they nest and clamps current and
 * minRange. Otherwise any broken rule throws IllegalStateException from check.
 */
package app.tagedit.controller

data class Constraints(
    val allowedRange: Range,
    val totalRange: Range,
    val selectedRange: Range,
    var current: Int,
    var visibleRange: Range,
    var minRange: Int = 0,
    val tolerate: Boolean = false,
    val multiplier: Float = 1f
) {

    companion object {
        private val DEFAULT = Constraints(
            Range.getUnitRange(), Range.getUnitRange(),
            Range.getUnitRange(), 0,
            Range.getUnitRange()
        )

        /**
         * Every call returns the same instance, so changes to its var fields or its Ranges are
         * seen by all callers.
         */
        val default get() = DEFAULT
    }

    init {
        if (tolerate) {
            // Order matters: total [0,100], allowed [50,150], selected [90,120] and current 120
            // give allowed [50,100], selected [90,100] and current 100.
            visibleRange.intersectWith(totalRange)
            allowedRange.intersectWith(totalRange)
            selectedRange.intersectWith(allowedRange)
            current = selectedRange.clampInt(current)
            minRange = minOf(minRange, selectedRange.length)
        } else {
            check(totalRange.containsRange(allowedRange)) { "Total range $totalRange" +
                    "should be equal to or bigger than allowed range: $allowedRange"
            }
            check(allowedRange.containsRange(selectedRange)) { "Allowed range:" +
                    "$allowedRange should be equal to or bigger than selected range: $selectedRange"
            }
            check(totalRange.containsRange(visibleRange)) {
                "Total range:$totalRange should be equal to or bigger than" +
                        " visible range:$visibleRange"
            }
            check(selectedRange.containsInt(current)) {
                "Selected range $selectedRange should contains " +
                        "current value: $current"
            }
            check(minRange <= selectedRange.length) {
                "MinRange: $minRange is bigger " +
                        "that width of selected area"
            }
        }
    }
}
