/*
 * Deletes events in three ways. A local event has its files removed, the download fields of its
 * cached entry cleared and its stored download record dropped. A remote event whose start to end
 * window covers the current time is ended one minute later through an update request. Any other
 * remote event is deleted by unique id through an EchoIdRequest. Requests stay in runningUseCases
 * until they complete and are cancelled in destroy. setTemporaryEvents supplies the per-label
 * lists that deletions update before the view is told.
 */
package app.events

import android.util.Log
import api.EventService
import app.api.ApiHelper
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.actions.EchoIdRequest
import app.event.actions.UpdateEventUseCase
import app.event.gson.EventGsonProvider
import app.events3.EventStore
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import di.CommonFactory
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DeleteEventPresenter(deleteEventView: EventsView?, private val eventsHelper: EventStore, private val factory: CommonFactory) : Lifecycle {
    private val view: EventsView? = deleteEventView
    /**
     * Requests still in flight. A subscriber removes its request on completion, and destroy
     * unsubscribes and clears the rest.
     */
    private val runningUseCases: MutableList<UseCase> = LinkedList()
    private val apiHelper: ApiHelper = factory.apiHelper
    /**
     * Holds the access token, read once at construction and passed to the service factory for each
     * request.
     */
    private val userId: String? = factory.tokenStore.getAccessToken()
    /**
     * Null until setTemporaryEvents is called; until then the list helpers do nothing.
     */
    private var eventsByLabel: Map<EventLabel?, MutableList<Event>>? = null
    override fun destroy() {
        // Removing through the iterator lets the list be emptied while it is being walked.
        val iterator: MutableIterator<UseCase> = runningUseCases.iterator()
        while (iterator.hasNext()) {
            val useCase = iterator.next()
            useCase.unsubscribe()
            iterator.remove()
        }
    }

    override fun start() {}

    @JvmOverloads
    fun deleteEvent(event: Event, label: EventLabel? = null) {
        // The local path needs no view and sends no request; label selects which cached list is
        // updated.
        if (EventStore.isLocal(event)) {
            deleteLocalFiles(event)
            clearDownloadState(event, label)
            onEventLabelDeleted(event, label)
        } else {
            val currentTime = Calendar.getInstance()
            currentTime.timeZone = TimeZone.getDefault()
            // Both bounds are strict, so an event starting exactly now is not treated as live.
            if (currentTime.timeInMillis > event.startDate.time && currentTime.timeInMillis < event.endDate.time) {
                // A live event is ended one minute from now instead of being removed
                val timeNow = Calendar.getInstance()
                // For example, at 12:00:00 the new end time is 12:01:00.
                timeNow.setTimeInMillis(timeNow.getTimeInMillis() + TimeUnit.MINUTES.toMillis(1))
                val killedTime = timeNow.timeInMillis
                // The passed event is changed here, before any request, and keeps the new end date
                // even when view is null and nothing is sent.
                event.endDate = Date(killedTime)
                val eventData = EventMapper.fromEventToData(event)
                // The update payload carries only the end time; gameInfo and system are sent as
                // null.
                val endTime = EventData()
                endTime.endTime = eventData.endTime
                val killData = CreateUpdateEventData(endTime)
                killData.gameInfo = null
                killData.system = null
                if (view != null) {
                    val eventService = factory
                        .serviceFactory
                        .getRxServiceWithConverter(apiHelper, EventService::class.java, userId, EventGsonProvider.selectGson(false))
                    val updateEventUseCase: UseCase = UpdateEventUseCase(eventData, killData, eventService)
                    runningUseCases.add(updateEventUseCase)
                    updateEventUseCase.execute(DeleteLiveEventSubscriber(view, updateEventUseCase, event))
                }
            } else {
                if (view != null) {
                    val eventService = factory
                        .serviceFactory
                        .getRxServiceWithConverter(apiHelper, EventService::class.java, userId, EventGsonProvider.getGson())
                    val echoIdRequest: UseCase = EchoIdRequest(event.uniqueId, eventService)
                    runningUseCases.add(echoIdRequest)
                    echoIdRequest.execute(DeleteEventSubscriber(view, echoIdRequest, event))
                }
            }
        }
    }

    /**
     * Remove video file from device
     *
     * @param eventForDelete - event with local path to video
     */
    private fun deleteLocalFiles(eventForDelete: Event) {
        // DOWNLOADED_VIDEOS removes all three media files. MY_CLIPS removes one video and the
        // thumbnail. Any other label removes nothing.
        if (eventForDelete.eventLabel === EventLabel.DOWNLOADED_VIDEOS) {
            deleteFile(eventForDelete.hdLocalPath)
            deleteFile(eventForDelete.panoLocalPath)
            deleteFile(eventForDelete.highlightLocalPath)
        } else if (eventForDelete.eventLabel === EventLabel.MY_CLIPS) {
            // The HD file is preferred, and the pano file is used only when the HD path is null.
            val filePath = if (eventForDelete.hdLocalPath != null) eventForDelete.hdLocalPath else eventForDelete.panoLocalPath
            deleteFile(filePath)
            deleteFile(eventForDelete.thumbnailPath)
        }
    }

    private fun deleteFile(filePath: String?) {
        if (filePath != null) {
            val localVideo = File(filePath)
            // A missing file and a failed delete are both only logged; the caller is not told.
            if (!localVideo.exists() || !localVideo.delete()) {
                Log.d("DeleteEventPresenter", "File was not removed:" + localVideo.name)
            }
        }
    }

    /**
     * Find and remove current item from list to sync data
     *
     * @param event - item with event to remove
     */
    private fun removeFromTemporaryList(event: Event, label: EventLabel?) {
        // Removes the first entry equal to the event from the list for that label.
        eventsByLabel?.get(label)?.remove(event)
    }

    /**
     * Mark event as deleted.
     *
     * @param event - item to mark
     */
    private fun clearDownloadState(event: Event, label: EventLabel?) {
        eventsByLabel?.get(label)?.let {
            // Clears the entry held in the list, found by equality, which may be a different
            // instance from the argument.
            val index = it.indexOf(event)
            if (index != -1) {
                val event = it[index]
                event.isDownloaded = false
                event.hdLocalPath = null
                event.panoLocalPath = null
                event.highlightLocalPath = null
                event.setDownloadType(0)
                event.setDownloadId(0)
            }
        }
    }

    /**
     * Both completion paths drop the stored download record; they differ only in which view
     * callback they make.
     */
    private fun onEventDeleted(event: Event) {
        eventsHelper.deleteDownloadByKey(EventMapper.findEventModelKey(event))
        view?.showEvent2(event)
    }

    private fun onEventLabelDeleted(event: Event, label: EventLabel?) {
        eventsHelper.deleteDownloadByKey(EventMapper.findEventModelKey(event))
        view?.showLabelEvents(event, label)
    }

    fun setTemporaryEvents(temporaryEventsList: Map<EventLabel?, MutableList<Event>>) {
        eventsByLabel = temporaryEventsList
    }

    inner class DeleteEventSubscriber(errorView: ErrorView, private val useCase: UseCase, private val event: Event) :
        DefaultErrorSubscriber<Any>(errorView, "DeleteEventSubscriber") {
        override fun onCompleted() {
            super.onCompleted()
            // The request leaves the running list only on completion here.
            runningUseCases.remove(useCase)
        }

        override fun onNext(o: Any) {
            super.onNext(o)
            // The list label comes from the event itself, not from a caller-supplied label.
            val eventLabel = event.eventLabel
            removeFromTemporaryList(event, eventLabel)
            onEventDeleted(event)
        }
    }

    inner class DeleteLiveEventSubscriber(errorView: ErrorView, private val useCase: UseCase, private val event: Event) :
        DefaultErrorSubscriber<CreateUpdateEventEntity>(errorView, "DeleteLiveEventSubscriber") {
        override fun onCompleted() {
            super.onCompleted()
            runningUseCases.remove(useCase)
        }

        override fun onNext(o: CreateUpdateEventEntity) {
            // A live deletion leaves the cached lists untouched. The view gets the same event, now
            // carrying the shortened end date.
            super.onNext(o)
            view?.showEvent2(event)
        }
    }


    companion object

}
