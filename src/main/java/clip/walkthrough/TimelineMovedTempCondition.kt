/*
 * Sets up a Boolean condition that passes a fixed name and its ideal and current flags to
 * ValueCondition.
 */
package clip.walkthrough

import conditions.ValueCondition

class TimelineMovedTempCondition(ideal: Boolean, value: Boolean)
    : ValueCondition<Boolean>("TimelineMovedTempCondition", ideal, value)
