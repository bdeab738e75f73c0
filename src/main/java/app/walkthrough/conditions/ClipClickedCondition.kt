package app.walkthrough.conditions

import app.anchor.WalkthroughCounter
import conditions.CounterCondition

/**
 * Valid when clip was clicked.
 */
class ClipClickedCondition(
    value: Int,
    ideal: Int,
    walkthroughCounter: WalkthroughCounter,
) : CounterCondition(
    "ClipClickedCondition",
    ideal,
    value,
    walkthroughCounter
)
