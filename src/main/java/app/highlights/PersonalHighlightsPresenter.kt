package app.highlights

import api.EventService
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.actions.PlayerPersonalHighlightUseCase
import app.event.actions.PlayerPersonalHighlightsUseCase
import app.event.gson.EventGsonProvider
import app.events3.EventStore
import app.events3.HighlightRepository
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlightsRH
import di.CommonFactory
import inject.Provider2
import java.util.LinkedList

/**
 * Loads the player highlights of single events for the rows of a highlights feed. Every request
 * carries its holder; the result goes to the holder's listener: first all highlights stored for
 * the event, then the end of the request. Server pages are stored before they are handed over.
 */
class PersonalHighlightsPresenter(
    private val view: ErrorView,
    private val factory: CommonFactory,
    private val eventStore: EventStore?,
    private val repositoryProvider: Provider2<HighlightRepository>
) : Lifecycle {

    private val requests = LinkedList<UseCase>()
    private val service: EventService = factory.serviceFactory.getRxServiceWithConverter(
        factory.apiHelper, EventService::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()
    )

    override fun start() {}

    override fun destroy() {
        requests.forEach { it.unsubscribe() }
        requests.clear()
    }

    /**
     * Hands over the highlights stored for the event; with none stored, the first page is fetched.
     */
    fun reloadHighlights(request: PlayerPersonalHighlightsRH) {
        val useCase = PlayerPersonalHighlightsUseCase(repositoryProvider, request.highLight.uniqueId)
        requests.add(useCase)
        useCase.execute(object : DefaultErrorSubscriber<List<PlayerPersonalHighlight>>(errorViewOf(request), TAG, factory.exceptionProcessor) {
            override fun onNext(item: List<PlayerPersonalHighlight>) {
                if (item.isEmpty()) {
                    fetchPage(request)
                } else {
                    request.listener?.onHighlightsLoaded(request, item)
                    request.listener?.onRequestCompleted(request)
                }
            }

            override fun onError(error: Throwable?) {
                super.onError(error)
                request.listener?.onRequestCompleted(request)
            }
        })
    }

    /** Fetches the first page of the event's highlights. */
    fun fetchPage(request: PlayerPersonalHighlightsRH) = fetch(request, 0)

    /** Fetches the page that follows the request's count of highlights already shown. */
    fun fetchNextPage(request: PlayerPersonalHighlightsRH) = fetch(request, request.count)

    private fun fetch(request: PlayerPersonalHighlightsRH, offset: Int) {
        val useCase = PlayerPersonalHighlightUseCase(request.highLight.uniqueId, offset, PAGE_SIZE, service)
        requests.add(useCase)
        useCase.execute(object : DefaultErrorSubscriber<GetPlayerPersonalHighlightEntity>(errorViewOf(request), TAG, factory.exceptionProcessor) {
            override fun onNext(item: GetPlayerPersonalHighlightEntity) {
                if (item.data.isNullOrEmpty()) {
                    request.listener?.onRequestCompleted(request)
                    return
                }
                val repository = repositoryProvider.get()
                repository.saveHighlights(item, {
                    repository.close()
                    reloadHighlights(request)
                }, {
                    repository.close()
                    request.listener?.onRequestCompleted(request)
                })
            }

            override fun onError(error: Throwable?) {
                super.onError(error)
                request.listener?.onRequestCompleted(request)
            }
        })
    }

    private fun errorViewOf(request: PlayerPersonalHighlightsRH): ErrorView = request.listener?.errorView ?: view

    companion object {
        private const val TAG = "PersonalHighlightsPresenter"
        private const val PAGE_SIZE = 10
    }
}
