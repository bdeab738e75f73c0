package conditions

/**
 * Represents combination of conditions which can be checked via single isSatisfied() method.
 *
 * @see ValueCondition
 * @see CounterCondition
 */
class CompositeCondition(private val walkthroughId: String) : Condition() {

    private val conditions = LinkedHashMap<String, Condition>()
    private var listener: ((Boolean, String) -> Unit)? = null
    private var satisfied = false

    /**
     * Returns true if all nested conditions are satisfied.
     *
     * @see CompositeCondition.addCondition
     */
    override fun isSatisfied(): Boolean {
        // Caches the result that conditionChanged compares against. An empty composite is
        // satisfied, since all() over no elements is true.
        satisfied = conditions.values.all { it.isSatisfied() }
        return satisfied
    }

    /**
     * Adds another condition after which composite satisfaction state may be changed,
     * e.g. if all conditions are true composite condition becomes true,
     * or one of conditions were false and new is true, composite condition remains false.
     */
    fun addCondition(condition: ValueCondition<*>) {
        conditions[condition.getId()] = condition
        condition.addListener(::conditionChanged)
        // Checks the new condition at once, so adding it can notify the listener.
        conditionChanged(condition.isSatisfied(), condition.getId())
    }

    fun setListener(listener: ((Boolean, String) -> Unit)?) {
        this.listener = listener
    }

    private fun conditionChanged(value: Boolean, id: String) {
        // Only a child state that differs from the cached result triggers a recompute and
        // notification; e.g. with another child still false, one turning true notifies with false.
        if (value != satisfied) {
            listener?.invoke(isSatisfied(), id)
        }
    }

    override fun toString() = conditions.toString()
}
