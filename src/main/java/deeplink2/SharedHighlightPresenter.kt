/*
 * Presents a shared player highlight opened from a token. start runs a lookup of the highlight by
 * token, and on success a second lookup fetches the event by the highlight's uniqueId. The view
 * then receives the highlight with the mapped event, or with null when the event response has no
 * data or fails. A failed highlight lookup goes to the default error handling and then to
 * showShareError. destroy drops the view and unsubscribes whichever lookup the subscription field
 * holds last.
 */
package deeplink2

import android.util.Log
import android.widget.Toast
import api.EventService
import api.ShareApi
import app.error2.DefaultErrorSubscriber
import app.error2.ErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.event.actions.EventLookupRequest
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.R
import app.storage.ToastFacade
import app.util.AppUtils
import com.syvonex.player.core.api.model.events.GetEventEntity
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import errorhandling.ExceptionProcessor
import sharing.GetSharedPlayerHighlightUseCase
import di.CommonFactory

class SharedHighlightPresenter(private var view: SharedHighlightView?,
                               shareService: ShareApi,
                               private val eventService: EventService,
                               private val toastProvider: ToastFacade,
                               private val exceptionProcessor: ExceptionProcessor,
                               schedulersFactory: SchedulersFactory,
                               private val playerHighlightToken: String) : Lifecycle {
    /**
     * Starts as the shared highlight lookup and is replaced by the event lookup in
     * subscribeToEvent.
     */
    private var subscription: UseCase?

    init {
        AppUtils.checkNotNull(shareService, "shareService")
        AppUtils.checkNotNull(eventService, "eventService")
        AppUtils.checkNotNull(view, "GetShareIdView")
        AppUtils.checkNotNull(playerHighlightToken, "playerHighlightToken")
        AppUtils.checkNotNull(toastProvider, "ToastProvider")
        AppUtils.checkNotNull(exceptionProcessor, "ExceptionProcessor")

        // Only executed in start, with a SharedHighlightSubscriber.
        subscription = GetSharedPlayerHighlightUseCase(schedulersFactory, shareService, playerHighlightToken)
    }

    private fun subscribeToEvent(playerPersonalHighlight: PlayerPersonalHighlight) {
        // Replacing the field means destroy unsubscribes this event lookup rather than the
        // highlight lookup.
        subscription = EventLookupRequest(eventService, playerPersonalHighlight.uniqueId)
        subscription?.execute(GetEventSubscriber(playerPersonalHighlight))
    }

    /**
     * Handles the highlight-by-token result; errors pass to the default error handling with the
     * view as error view, then to showShareError.
     */
    private inner class SharedHighlightSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<PlayerPersonalHighlight>(errorView, "GetSharedPHSubscriber", exceptionProcessor) {
        private val logTag = "GetSharedPHSubscriber"
        override fun onNext(item: PlayerPersonalHighlight) {
            // After destroy the result has nowhere to go, so the event lookup is skipped and
            // setGravity is called with the sharing-failed string.
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getSharedPHView == null")
                toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
                return
            }
            subscribeToEvent(item)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            view?.showShareError(playerHighlightToken)
        }
    }

    private inner class GetEventSubscriber(private val highlight: PlayerPersonalHighlight) : ErrorSubscriber<GetEventEntity>() {
        private val subscriberTag = "GetEventSubscriber"
        override fun onNext(eventResponse: GetEventEntity) {
            // Only a response with data is mapped, labelled as a player personal highlights event;
            // missing data falls through to a null event.
            eventResponse.data?.let {
                view?.showHighlightEvent(highlight, EventMapper.fromServerApiToEvent(it, EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS))
                return
            }
            view?.showHighlightEvent(highlight, null)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // A failed event lookup still shows the highlight, just without an event.
            view?.showHighlightEvent(highlight, null)
        }
    }

    /**
     * Clearing view makes the null-safe view calls in later callbacks do nothing; only the current
     * lookup is unsubscribed.
     */
    override fun destroy() {
        view = null
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * Executes the highlight lookup created in init, passing the view as the subscriber's error
     * view; with no view it logs, calls setGravity and returns.
     */
    override fun start() {
        if (view == null) {
            Log.e(LOG_TAG, "Can't get shared event; GetShareIdView == null")
            toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
            return
        }
        if (view != null) {
            subscription!!.execute(SharedHighlightSubscriber(view!!))
        }
    }

    companion object Factory {
        private const val LOG_TAG = "GetSharedClipPresenter"
        /**
         * Both services use the same API helper, access token and Gson selection.
         */
        fun create(view: SharedHighlightView,
                   factory: CommonFactory,
                   clipToken: String): SharedHighlightPresenter {
            AppUtils.checkNotNull(factory, "CommonFactory")
            val apiHelper = factory.apiHelper
            val shareService = factory.serviceFactory
                    .getRxServiceWithConverter(apiHelper, ShareApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false))
            val eventService = factory.serviceFactory.getRxServiceWithConverter<EventService>(
                    apiHelper, EventService::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false))
            val toastProvider = factory.toastFacade
            val exceptionProcessor = factory.exceptionProcessor
            val schedulersFactory = factory.schedulersFactory
            // clipToken becomes the presenter's playerHighlightToken, used for the lookup and in
            // showShareError.
            return SharedHighlightPresenter(view, shareService, eventService, toastProvider, exceptionProcessor, schedulersFactory, clipToken)
        }
    }
}
