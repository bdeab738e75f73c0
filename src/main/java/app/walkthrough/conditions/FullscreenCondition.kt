package app.walkthrough.conditions

import conditions.ValueCondition

/**
 * Valid when we're in fullscreen mode
 * */
class FullscreenCondition(value: Boolean, ideal: Boolean) :
    ValueCondition<Boolean>("FullscreenCondition", ideal, value)
