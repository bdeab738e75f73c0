package app.favorites

import api.EventService
import app.error2.DefaultErrorSubscriber
import app.event.actions.FavoriteRequest
import app.event.gson.EventGsonProvider
import app.events3.ClubRepository
import app.events3.EventStore
import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import di.CommonFactory

/**
 * Adds an event to the user's favorites or takes it out again. Once the server has answered, the
 * event's flag is flipped, the stored user's favorites follow, a new favorite is stored under the
 * FAVORITE label, the event replaces its copies in the temporary search lists (when set) and goes
 * to the view.
 */
class FavoritesController(
    private val factory: CommonFactory,
    private val userRepository: ClubRepository,
    private val eventStore: EventStore,
    private val view: FavoriteView,
    private val errorView: ErrorView
) {
    interface FavoriteView {
        fun updateFavoriteEvent(event: Event)
    }

    private var temporaryEvents: Map<EventLabel, MutableList<Event>>? = null

    /**
     * The lists shown while a search is active; null when no search is active.
     */
    fun setTemporaryEvents(events: Map<EventLabel, MutableList<Event>>?) {
        temporaryEvents = events
    }

    fun toggleFavorite(event: Event) {
        val favorite = !event.isFavorite
        val service = factory.serviceFactory.getRxServiceWithConverter(
            factory.apiHelper, EventService::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()
        )
        FavoriteRequest(event.uniqueId, favorite, service).execute(
            object : DefaultErrorSubscriber<Any?>(errorView, "FavoritesController", factory.exceptionProcessor) {
                override fun onCompleted() {
                    event.isFavorite = favorite
                    userRepository.updateFavoriteEvent(event.uniqueId, favorite)
                    if (favorite) {
                        eventStore.addToFavorites(event)
                    }
                    temporaryEvents?.values?.forEach { list ->
                        list.replaceAll { if (it.uniqueId == event.uniqueId) event else it }
                    }
                    view.updateFavoriteEvent(event)
                }
            })
    }
}
