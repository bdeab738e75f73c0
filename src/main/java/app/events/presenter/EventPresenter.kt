/*
 * Loads one event by id from the server, stores a local copy and shows the result on an attached
 * view. start() either begins a network lookup when EventStore.isNotLocalLabel(label) is true, or
 * shows a null event at once. The inner subscriber keeps the favorite flag from stored downloads,
 * saves the server data and passes the mapped event to the view, while errors reset the label's
 * timeout and signal the view. destroy() cancels the request and drops the view, so later
 * callbacks reach no view.
 */
package app.events.presenter

import app.event.actions.EventLookupRequest
import android.util.Log
import app.api.ApiHelper
import com.syvonex.player.core.api.model.events.GetEventEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import di.CommonFactory
import app.player.control.Lifecycle
import app.event.gson.EventGsonProvider
import io.realm.Realm
import api.EventService
import api.ServiceFactory
import retrofit2.HttpException
import app.storage.RealmTask
import app.events3.EventStore
import app.error2.ErrorSubscriber

internal class EventPresenter(
        private val commonFactory: CommonFactory,
        private var view: EventPlayerView?,
        private val eventId: String,
        private val label: EventLabel
) : Lifecycle {

    private val apiHelper: ApiHelper = commonFactory.apiHelper
    private val serviceGenerator: ServiceFactory = commonFactory.serviceFactory
    private val baseUrl: String? = commonFactory.tokenStore.getAccessToken()

    private var subscription: EventLookupRequest? = null

    /**
     * True while a lookup is pending; cleared by a response that carries data, by an error and by
     * destroy().
     */
    val isSubscribed: Boolean
        get() = subscription != null

    override fun start() {
        if (EventStore.isNotLocalLabel(label)) {
            subscribeToEvent()
        } else {
            view?.showEvent(null)
        }
    }

    private fun subscribeToEvent() {
        // Cancels an earlier request so one lookup runs at a time.
        subscription?.unsubscribe()
        // With no view attached there is nobody to show the result to, so no request is made.
        if (view != null) {
            val service : EventService? = serviceGenerator.getRxServiceWithConverter(apiHelper, EventService::class.java, baseUrl, EventGsonProvider.getGson())
            subscription = EventLookupRequest(service, eventId)
            // The subscriber is an inner class, so it reads this presenter's eventId, label and
            // view.
            subscription!!.execute(GetEventSubscriber())
        }
    }

    override fun destroy() {
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    private inner class GetEventSubscriber : ErrorSubscriber<GetEventEntity>() {

        private val TAG = "GetEventSubscriber"

        override fun onNext(eventResponse: GetEventEntity) {
            var event: Event? = null
            val data = eventResponse.data

            if (data != null) {
                val saveTask = object : RealmTask("EventPresenter") {
                    override fun doInRealm(realm: Realm) {
                        val eventStore = EventStore(realm)
                        // The flag is ORed over every stored download with this id and label, so a
                        // single favorite copy keeps the event favorite after the server data
                        // overwrites it.
                        var isFavorite = false
                        val persistedEvents = eventStore.findDownloadsByIdAndLabel(eventId, label)
                        for (persistedEvent in persistedEvents) {
                            isFavorite = isFavorite or persistedEvent.favorite
                        }
                        val persistedEvent = EventMapper.fromServerApi(data, label)
                        persistedEvent.favorite = isFavorite
                        eventStore.saveDownload(persistedEvent)
                    }
                }

                // Cleared before saving, so isSubscribed is already false once data has arrived.
                subscription = null
                saveTask.run()
                // The view gets its own mapping of the same data; a response without data leaves
                // event null and the view is shown null.
                event = EventMapper.fromServerApiToEvent(data, label)
            }

            view?.showEvent(event)
        }

        override fun onError(e: Throwable?) {
            // Any error resets the label's timeout and ends the pending state; only an HTTP 404
            // also resets the event on the view.
            commonFactory.timeoutHelper.resetTimeout(label)
            subscription = null
            e?.printStackTrace()
            Log.e(TAG, "$e")
            if (e is HttpException && e.code() == 404) {
                view?.onEventReset()
            }

            // The player is reported ready on every error, with or without the reset.
            view?.onPlayerReady()
        }
    }

    companion object
}
