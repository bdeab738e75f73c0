package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Valid when share button is visible.
 */
class ShareButtonVisibleCondition(
    value: Int,
    ideal: Int
) : ValueCondition<Int>("ShareButtonVisibleCondition", ideal, value)
