/*
 * Callback pair that receives either the timestamp fetched for some TimeStampData or the Failure
 * that stopped the fetch.
 */
package app.player

import com.syvonex.core.model.Failure
import app.timestamp.TimeStamp
import stream.timestamp.TimeStampData

interface TimeStampListener {
    fun onTimeStamp(data: TimeStampData, presentationTimestamp: TimeStamp)
    fun onError(data: TimeStampData, ex: Failure)
}
