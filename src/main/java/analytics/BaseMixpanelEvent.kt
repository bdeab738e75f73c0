package analytics

import android.util.Log
import app.util.AppUtils
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.SyvonexApplicationCore

abstract class BaseMixpanelEvent(
        private val logEnabled: Boolean = AppUtils.isNotReleaseBuild(SyvonexApplicationCore.getInstance().buildType)) {
    abstract fun getEventName(): String

    /**
     * Send event to Mixpanel with the builder's properties
     * @param mixpanelAPI Mixpanel instance used for sending
     * @param builder Builder holding the event properties
     * @param autoAttach if true will try to attach the event's properties
     */
    @JvmOverloads
    fun sendWithAutoAttach(mixpanelAPI: MixpanelAPI, builder: EventBuilder, autoAttach: Boolean = true) {
        // Attached before build so subclass properties are in the sent payload; false sends only
        // what the caller set.
        if (autoAttach)
            attachProperties(builder)
        val properties = builder.build()
        if (logEnabled)
            Log.i("Mixpanel", "Event:${getEventName()}. Values: $properties")
        mixpanelAPI.track(getEventName(), properties)
    }

    abstract fun attachProperties(builder: EventBuilder): EventBuilder

}
