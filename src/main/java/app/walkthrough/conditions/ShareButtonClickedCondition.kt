package app.walkthrough.conditions

import app.anchor.WalkthroughCounter
import conditions.CounterCondition

/**
 * Valid when share button was clicked.
 */
class ShareButtonClickedCondition(
    value: Int,
    ideal: Int,
    walkthroughCounter: WalkthroughCounter,
) : CounterCondition(
    "ShareButtonClickedCondition",
    ideal, value, walkthroughCounter
)
