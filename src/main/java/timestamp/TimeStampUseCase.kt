/*
 * Converts the held timestamp data through service.convertToPts and runs the call with executeCall
 * from the UseCase base, which gets the two dispatchers. The non-null result is mapped to a
 * TimeStamp inside an Outcome.
 */
package timestamp

import app.clip.api.TimestampApi
import app.timestamp.TimeStamp
import app.timestamp.TimeStampMapper
import kotlinx.coroutines.CoroutineDispatcher
import com.syvonex.core.model.Failure
import core.common.Outcome
import core.common.UseCase
import stream.timestamp.TimeStampData

class TimeStampUseCase(uiThread: CoroutineDispatcher, bgThread: CoroutineDispatcher, private val service: TimestampApi, private val timeStampData: TimeStampData) : UseCase<TimeStamp>(uiThread, bgThread) {
    override suspend fun runUseCase(): Outcome<TimeStamp, Failure> {
        return executeCall(service.convertToPts(timeStampData)) { TimeStampMapper.map(it!!) }
    }
}
