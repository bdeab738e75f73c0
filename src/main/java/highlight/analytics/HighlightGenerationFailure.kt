/*
 * Event named HighlightGeneration_Failure_SE with one property, HighlightType, taken from the
 * typeName of the given AnalyticsEventType.
 */
package highlight.analytics

import analytics.AnalyticsEventType
import analytics.BaseMixpanelEvent
import analytics.EventBuilder

class HighlightGenerationFailure(
    private val clipType: AnalyticsEventType
) : BaseMixpanelEvent() {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("HighlightType", clipType.typeName)
        return builder
    }

    override fun getEventName() = "HighlightGeneration_Failure_SE"
}
