/*
 * Defines the analytics event sent when the app opens through a deep link, and records the link's
 * type name as its only property.
 */
package deeplink

import analytics.BaseMixpanelEvent
import analytics.DeepLink
import analytics.EventBuilder

class DeepLinkOpenedEvent(private val deepLink: DeepLink) : BaseMixpanelEvent() {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        return builder.withProperty("DeepLinkType", deepLink.typeName())
    }

    override fun getEventName(): String {
        return "AppOpenedViaDeepLink_SE"
    }

}
