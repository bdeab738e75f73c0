/*
 * Mutable integer interval whose lower bound never exceeds its upper, checked at construction and
 * on every bound change. length is cached and refreshed in setBounds. setBounds calls the optional
 * listener only when a bound actually changes. intersectWith, shift and assignFrom mutate through
 * setBounds, while intersection and shifted return new Ranges.
 */
package app.tagedit.controller

class Range(lower: Int, upper: Int) {

    var lower: Int = lower
        private set

    var upper: Int = upper
        private set

    var length: Int = upper - lower
        private set

    private var onChangeListener: ((Range) -> Unit)? = null

    /**
     * Integer division truncates toward zero: [-3,0] has center -1 and [0,3] has center 1.
     */
    val center get() = (upper + lower) / 2

    val isPoint get() = lower == upper

    init {
        checkBounds(lower, upper)
    }

    private fun checkBounds(lower: Int, upper: Int) {
        check(lower <= upper) { "Lower:$lower can not be bigger than upper:$upper" }
    }

    fun clampFloat(value: Float): Float {
        val fLower = lower.toFloat()
        val fUpper = upper.toFloat()
        return when {
            value <= fLower -> fLower
            value >= fUpper -> fUpper
            else -> value
        }
    }

    fun clampInt(value: Int): Int {
        val fLower = lower
        val fUpper = upper
        return when {
            value <= fLower -> fLower
            value >= fUpper -> fUpper
            else -> value
        }
    }

    /**
     * Disjoint ranges collapse this one to a point at the larger lower bound: [0,10] with [20,30]
     * becomes [20,20].
     */
    fun intersectWith(range: Range): Range {
        val maxL = maxOf(lower, range.lower)
        val minU = minOf(upper, range.upper)
        if (maxL > minU) {
            setBounds(maxL, maxL)
        } else {
            setBounds(maxL, minU)
        }
        return this
    }

    fun intersection(range: Range): Range {
        val maxL = maxOf(lower, range.lower)
        val minU = minOf(upper, range.upper)
        return if (maxL > minU) {
            Range(maxL, maxL)
        } else {
            Range(maxL, minU)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Range

        if (lower != other.lower) return false
        if (upper != other.upper) return false

        return true
    }

    /**
     * The float is truncated toward zero first, so both 1.9 and -0.5 count as inside [0,1].
     */
    operator fun contains(value: Float): Boolean {
        return IntRange(lower, upper).contains(value.toInt())
    }

    fun containsInt(value: Int): Boolean {
        return value in lower..upper
    }

    /**
     * Both ends are inclusive, so a range contains itself.
     */
    fun containsRange(range: Range): Boolean {
        return lower <= range.lower && range.lower <= upper &&
                lower <= range.upper && range.upper <= upper
    }

    override fun hashCode(): Int {
        var result = lower
        result = 31 * result + upper
        return result
    }

    /**
     * Throws IllegalStateException when lower exceeds upper, leaving the bounds unchanged.
     */
    fun setBounds(lower: Int, upper: Int): Range {
        checkBounds(lower, upper)
        if (lower != this.lower || upper != this.upper) {
            this.lower = lower
            this.upper = upper
            length = upper - lower
            onChangeListener?.invoke(this)
        }
        return this
    }

    fun assignFrom(range: Range): Range {
        return setBounds(range.lower, range.upper)
    }

    fun setOnChangeListener(listener: ((Range) -> Unit)?) {
        onChangeListener = listener
    }

    fun shift(delta: Int): Range {
        setBounds(lower + delta, upper + delta)
        return this
    }

    fun shifted(delta: Int): Range {
        return Range(lower + delta, upper + delta)
    }

    override fun toString(): String {
        return "Range[$lower: $upper]."
    }

    companion object {
        fun getUnitRange() = Range(0, 1)
    }
}
