/*
 * Defines a condition under its own class name that passes ideal, value and the shared
 * WalkthroughCounter to CounterCondition.
 */
package clip.walkthrough

import app.anchor.WalkthroughCounter
import conditions.CounterCondition

class ClipFromTagWalkthroughClickedCondition(ideal: Int, value: Int, walkthroughCounter: WalkthroughCounter)
    : CounterCondition("ClipFromTagWalkthroughClickedCondition", ideal, value, walkthroughCounter)
