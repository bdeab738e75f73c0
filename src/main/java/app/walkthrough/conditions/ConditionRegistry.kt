/*
 * Keeps value conditions keyed by their own id. Adding a condition whose id is already present
 * replaces the earlier one, and getConditions returns the backing map itself rather than a copy.
 */
package app.walkthrough.conditions

import conditions.ValueCondition

class ConditionRegistry {

    private val conditions: MutableMap<String, ValueCondition<*>> = mutableMapOf()

    fun getCondition(id: String): ValueCondition<*>? {
        return conditions[id]
    }

    fun getConditions(): Map<String, ValueCondition<*>> {
        return conditions
    }

    fun addCondition(condition: ValueCondition<*>) {
        conditions[condition.getId()] = condition
    }
}
