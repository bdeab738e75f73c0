package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Condition on the tag count.
 */
class TagCountCondition(
    value: Int,
    ideal: Int,
) : ValueCondition<Int>("TagCountCondition", ideal, value)
