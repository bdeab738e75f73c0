package conditions

/**
 * Represents satisfaction of some conditions via isSatisfied() method.
 */
abstract class Condition {

    abstract fun isSatisfied(): Boolean

    /**
     * Printing evaluates isSatisfied each time, so the text reflects current state.
     */
    override fun toString() = "isSatisfied: ${isSatisfied()}"
}
