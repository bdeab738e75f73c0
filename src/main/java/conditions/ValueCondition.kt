package conditions

/**
 * Special condition which bases on value stored inside it.
 * isSatisfied() returns true if value equals to ideal value provided at object construction.
 *
 * @param id Unique identifier for condition
 * @param ideal Ideal value, when matching this value condition gets satisfied
 *
 * @see CompositeCondition
 */
open class ValueCondition<T>(
    private val id: String,
    private val ideal: T,
    private var value: T
) : Condition() {

    private val listeners = mutableSetOf<(Boolean, String) -> Unit>()

    /**
     * Reads through getValue(), not the field, so a subclass overriding getValue decides
     * satisfaction.
     */
    override fun isSatisfied() = getValue() == ideal

    fun addListener(listener: (Boolean, String) -> Unit) = listeners.add(listener)

    fun getId() = id

    open fun getValue() = value

    open fun setValue(value: T) {
        val oldValue = this.value
        this.value = value
        // Listeners fire only on an actual change; setting an equal value notifies no one.
        if (oldValue != value) {
            listeners.forEach {
                it.invoke(isSatisfied(), id)
            }
        }
    }
}
