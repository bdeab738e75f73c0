package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Valid when add tag button is visible.
 */
class AddTagVisibleCondition(
    value: Int,
    ideal: Int,
) : ValueCondition<Int>("AddTagVisibleCondition", ideal, value)
