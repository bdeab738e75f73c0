package app.walkthrough.conditions

import app.anchor.WalkthroughCounter
import conditions.CounterCondition

/**
 * Valid when tag was clicked.
 */
class TagClickedCondition(
    value: Int,
    ideal: Int,
    walkthroughCounter: WalkthroughCounter,
) : CounterCondition(
    "TagClickedCondition",
    ideal,
    value,
    walkthroughCounter
)
