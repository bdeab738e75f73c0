package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Valid when clip button is visible.
 */
class ClipVisibleCondition(
    value: Int,
    ideal: Int,
) : ValueCondition<Int>("ClipVisibleCondition", ideal, value)
