/*
 * Sets up an Int condition that passes a fixed name and its ideal and current values to
 * ValueCondition.
 */
package clip.walkthrough

import conditions.ValueCondition

class ClipFromTagVisibleCondition(
    ideal: Int,
    value: Int
) : ValueCondition<Int>("ClipFromTagVisibleCondition", ideal, value)
