package timestamp

import app.clip.api.TimestampApi
import app.timestamp.TimeStamp
import app.timestamp.TimeStampMapper
import threading.Scheduler
import core.common.UseCase
import stream.timestamp.TimeStampData

class TimeStampUseCase(uiThread: Scheduler, bgThread: Scheduler, private val service: TimestampApi, private val timeStampData: TimeStampData) : UseCase(uiThread, bgThread) {
    override suspend fun runUseCase(): TimeStamp {
        // it!! throws if the converted result is null, so a null is never mapped.
        return executeCall(service.convertToPts(timeStampData)) { TimeStampMapper.map(it!!) }
    }
}
