/*
 * Value condition with id TagsRequestRequired whose increment reads the current value and writes
 * it back plus one.
 */
package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Condition on required tags requests.
 */
class TagsRequestRequiredCondition(
    value: Int,
    ideal: Int,
) : ValueCondition<Int>("TagsRequestRequired", ideal, value) {

    fun increment() {
        setValue(getValue() + 1)
    }
}
