package annotations.menu

/**
 * Base class for cyclic parameters values.
 */
open class CyclicValues<RESULT : Any>(private val values: Array<RESULT>) {

    private val valueCount: Int = values.size

    private fun getFirstValue(): RESULT? {
        if (values.isEmpty()) {
            return null
        }

        return values[0]
    }

    /**
     * -1 means nothing has been chosen yet. getCurrent then reports the first value without
     * advancing.
     */
    var currentIndex = -1
        private set

    fun getCurrent(): RESULT? {
        return if (currentIndex == -1) {
            getFirstValue()

        } else values[currentIndex]
    }

    val size: Int
        get() = values.size

    fun indexOfValue(element: RESULT): Int {
        return values.indexOf(element)
    }

    /**
     * @return next value of element from cycle. If already value is last (end of cycle)
     *         will be returned first value.
     */
    operator fun next(): RESULT {

        // From -1, the result is index 0, and after the last value it wraps to 0. With an empty
        // array, values[0] throws.
        if (currentIndex > valueCount - 1) {
            currentIndex = -1
        }

        if (currentIndex <= valueCount - 1) {
            currentIndex++
        }

        if (currentIndex > valueCount - 1) {
            currentIndex = 0
        }

        return values[currentIndex]
    }

    fun reset() {
        currentIndex = -1
    }

    /**
     * An element that is not found sets -1, so the next call to next() returns the first value.
     */
    fun setCurrentValue(element: RESULT) {
        currentIndex = values.indexOf(element)
    }
}
