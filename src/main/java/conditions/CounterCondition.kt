package conditions

import app.anchor.WalkthroughCounter

/**
 * Special condition which bases on number of its trigger calls.
 *
 * @param ideal Number of calls, when reached this value, condition gets satisfied
 * @param walkthroughCounter Counter storage
 */
open class CounterCondition(
    id: String,
    ideal: Int,
    value: Int,
    private val walkthroughCounter: WalkthroughCounter
) : ValueCondition<Int>(id, ideal, value) {

    fun increment() {
        // Based on the stored count, e.g. stored 2 becomes 3.
        val newCount = getValue() + 1
        setCount(newCount)
    }

    /**
     * Reads value from [walkthroughCounter], which is always up-to-date, because it is single source of truth. But our local copy in [value] may be not valid.
     */
    override fun getValue() = walkthroughCounter.getCount(getId())

    open fun setCount(value: Int) {
        // The store is written first, so getValue returns the new count when listeners call
        // isSatisfied.
        walkthroughCounter.setCount(getId(), value)
        super.setValue(value)
    }
}
