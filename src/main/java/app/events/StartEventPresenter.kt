/*
 * Moves an upcoming event so it starts five minutes from now, by sending an update through an
 * UpdateEventUseCase and reporting the result to a StartEventCallback. startNow checks the event,
 * builds new times that keep its duration and gives a StartEventSubscriber to the use case. The
 * subscriber saves the server reply in the EventStore and then notifies the callback. destroy
 * unsubscribes pending use cases and drops the callback, so no result reaches a caller after
 * teardown.
 */
package app.events

import android.util.Log
import api.EventService
import app.api.ApiHelper
import app.error2.ErrorSubscriber
import app.error2.UseCase
import app.event.actions.UpdateEventUseCase
import app.event.gson.EventGsonProvider
import app.events3.EventStore
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import di.CommonFactory
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class StartEventPresenter constructor(
    private val commonFactory: CommonFactory,
    private val eventsHelper: EventStore,
    callback: StartEventCallback?
) : Lifecycle {
    private val baseUrl: String? = commonFactory.tokenStore.getAccessToken()
    /**
     * Use cases in flight: added in startNow, removed when their subscriber completes or when
     * destroy runs.
     */
    private val useCases: MutableList<UseCase> = LinkedList()
    private lateinit var apiHelper: ApiHelper
    private var callback: StartEventCallback? = callback

    interface StartEventCallback {
        fun onStartEventSuccess(event: Event)
        fun onStartEventError(event: Event)
    }

    override fun start() {}
    /**
     * The iterator allows removal during the walk; once the callback is cleared, later subscriber
     * events are dropped by the callback?. guards.
     */
    override fun destroy() {
        val iterator: MutableIterator<*> = useCases.iterator()
        while (iterator.hasNext() as Boolean) {
            (iterator.next() as UseCase).unsubscribe()
            iterator.remove()
        }
        callback = null
    }

    /**
     * True only for an UPCOMING event whose start is after the calendar's time; a null status or a
     * past start gives false.
     */
    private fun isUpcomingBefore(event: Event, calendar: Calendar): Boolean {
        val eventsLabelStatus: EventsLabelStatus? = event.eventsLabelStatus
        return if (eventsLabelStatus != EventsLabelStatus.UPCOMING) {
            false
        } else calendar.timeInMillis < event.startDate.time
    }

    /**
     * Same test as isUpcomingBefore against the current time, so a caller can check before calling
     * startNow.
     */
    fun canStartNow(event: Event): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getDefault()
        val eventsLabelStatus: EventsLabelStatus? = event.eventsLabelStatus
        return if (eventsLabelStatus != EventsLabelStatus.UPCOMING) {
            false
        } else calendar.timeInMillis < event.startDate.time
    }

    /**
     * Moves an upcoming event so that it starts [DELAY_MS] from now, keeping its duration.
     */
    fun startNow(event: Event) {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getDefault()
        if (isUpcomingBefore(event, calendar)) {
            // Keeps the duration: an event from 10:00 to 11:00 started at 9:00 becomes 9:05 to
            // 10:05.
            val duration: Long = event.endDate.time - event.startDate.time
            val startCalendar: Calendar = Calendar.getInstance()
            startCalendar.timeInMillis = startCalendar.timeInMillis + DELAY_MS
            val date: Date = Date(startCalendar.timeInMillis)
            val currentData: EventData = EventMapper.fromEventToData(event)
            val eventData: EventData = EventData()
            eventData.endTime = Date(date.time + duration)
            eventData.startTime = date
            val createUpdateEventData: CreateUpdateEventData = CreateUpdateEventData(eventData)
            createUpdateEventData.gameInfo = (null)
            createUpdateEventData.system = (null)
            val updateEventUseCase: UpdateEventUseCase = UpdateEventUseCase(
                currentData, createUpdateEventData, commonFactory.serviceFactory
                    .getRxServiceWithConverter(
                        apiHelper, EventService::class.java, baseUrl,
                        EventGsonProvider.selectGson(false)
                    )
            )
            // Registered before execute so destroy can cancel a request that is still running.
            useCases.add(updateEventUseCase)
            updateEventUseCase.execute(StartEventSubscriber(updateEventUseCase, event))
            return
        }
        // Reached when the event is not UPCOMING or its start has passed; nothing is sent and the
        // callback is not called.
        Log.e(
            "StartEventPresenter", " Can't start event; status = " + event.eventsLabelStatus +
                    " currentTime = " + calendar.timeInMillis + " eventStartTime = " +
                    event.startDate
        )
    }

    private inner class StartEventSubscriber(
        private val useCase: UseCase,
        private val event: Event
    ) : ErrorSubscriber<CreateUpdateEventEntity>() {

        override fun onNext(createUpdateEventEntity: CreateUpdateEventEntity) {
            super.onNext(createUpdateEventEntity)
            // A null data field throws here.
            val eventEntity: EventEntity = createUpdateEventEntity.data!!
            val startedEvent: Event = EventMapper.fromServerApiToEvent(
                eventEntity, event.eventLabel
            )
            // Stored under the original event's label before success is reported.
            eventsHelper.saveServerEvent(createUpdateEventEntity.data, event.eventLabel)
            callback?.onStartEventSuccess(startedEvent)
        }

        override fun onError(th: Throwable?) {
            Log.e("StartEventPresenter", "Can't start now event; StartNow error");
            th?.printStackTrace()
            // On failure the callback gets the original, unchanged event.
            callback?.onStartEventError(event)
        }

        override fun onCompleted() {
            super.onCompleted()
            useCases.remove(useCase)
        }
    }

    companion object {
        private val DELAY_MS: Long = TimeUnit.MINUTES.toMillis(5)
    }

    init {
        // Runs at construction, so apiHelper is set before any startNow call.
        apiHelper = commonFactory.apiHelper
    }
}
