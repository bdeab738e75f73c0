/*
 * Relays each timestamp result and error to an optional external listener, and does nothing when
 * none is given. Subclasses can override either callback and call super to keep the relay.
 */
package app.player

import com.syvonex.core.model.Failure
import app.timestamp.TimeStamp
import stream.timestamp.TimeStampData

abstract class ForwardingTimeStampListener(
    private val externalListener: TimeStampListener? = null
): TimeStampListener {
    override fun onTimeStamp(data: TimeStampData, presentationTimestamp: TimeStamp) {
        externalListener?.onTimeStamp(data, presentationTimestamp)
    }

    override fun onError(data: TimeStampData, ex: Failure) {
        externalListener?.onError(data, ex)
    }
}
