/*
 * Requests a share link for a player's personal highlight and passes it, with the highlight, to
 * the view. create resolves the ShareApi service and helpers from the common factory. init builds
 * a use case keyed by the highlight's id. start runs it with ShareHighlightLinkSubscriber, which
 * calls showHighlightLink on success and showHighlightLinkError on failure. destroy clears the
 * view and unsubscribes, so results after that are not shown.
 */
package deeplink2

import android.util.Log
import android.widget.Toast
import api.ShareApi
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.R
import app.storage.ToastFacade
import app.util.AppUtils
import com.syvonex.player.core.api.model.share.ShareLinkEntity
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import di.CommonFactory
import errorhandling.ExceptionProcessor
import sharing.GenerateSharePlayerHighlightLinkUseCase

class SharedHighlightLinkPresenter(getSharePHLinkView: SharedHighlightLinkView?,
                                   service: ShareApi, toastProvider: ToastFacade,
                                   exceptionProcessor: ExceptionProcessor,
                                   schedulersFactory: SchedulersFactory,
                                   playerPersonalHighlight: PlayerPersonalHighlight) : Lifecycle {

    /**
     * Set to null by destroy. The subscriber checks it before showing any result.
     */
    private var view: SharedHighlightLinkView? = getSharePHLinkView
    private val subscriptions: UseCase
    private val toastProvider: ToastFacade
    private val service: ShareApi
    private val highlight: PlayerPersonalHighlight
    private val exceptionProcessor: ExceptionProcessor

    /**
     * Clearing the view before unsubscribing makes any late onNext take the null-view branch.
     */
    override fun destroy() {
        view = null
        subscriptions.unsubscribe()
    }

    /**
     * Starts the request only when a view is attached. Otherwise a processing-failed toast is
     * shown.
     */
    override fun start() {
        if (view == null) {
            Log.e("GenerateSharedClipLink", "Can't get shared event; GetShareIdView == null")
            toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
            return
        }
        if (view != null) {
            subscriptions.execute(ShareHighlightLinkSubscriber(view!!, highlight))
        }
    }

    /**
     * Its highlight parameter shadows the outer field. start passes the outer highlight, so both
     * refer to the same object.
     */
    private inner class ShareHighlightLinkSubscriber(errorView: ErrorView,
                                                     private val highlight: PlayerPersonalHighlight) : DefaultErrorSubscriber<ShareLinkEntity>(errorView, "GetSharePHLinkSubscriber", exceptionProcessor) {
        private val logTag = "GetShareClipLink"

        /**
         * When the view is gone, a toast is shown in place of the link.
         */
        public override fun onNext(sharedLinkEntity: ShareLinkEntity) {
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getShareClipView == null")
                toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
                return
            }
            view?.showHighlightLink(sharedLinkEntity, highlight)

        }

        /**
         * Calls the default error handling before telling the view which highlight's link failed.
         */
        public override fun onError(e: Throwable?) {
            super.onError(e)
            view?.showHighlightLinkError(highlight)
        }
    }

    companion object {

        /**
         * Builds the service with the current access token, then hands it and the factory's
         * helpers to the constructor.
         */
        fun create(getSharePHLinkView: SharedHighlightLinkView, factory: CommonFactory,
                   item: PlayerPersonalHighlight): SharedHighlightLinkPresenter {
            val apiHelper = factory.apiHelper
            val service = factory.serviceFactory.getRxServiceWithConverter(apiHelper, ShareApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false))

            val toastProvider = factory.toastFacade
            val exceptionProcessor = factory.exceptionProcessor
            val schedulersFactory = factory.schedulersFactory

            return SharedHighlightLinkPresenter(getSharePHLinkView, service, toastProvider, exceptionProcessor, schedulersFactory, item)
        }

    }

    /**
     * playerPersonalHighlight.id must be non-null, because the !! throws during construction
     * otherwise. The use case is built once and reused by start.
     */
    init {
        AppUtils.checkNotNull(getSharePHLinkView, "GetShareIdView")
        this.service = service
        this.toastProvider = toastProvider
        this.highlight = playerPersonalHighlight
        this.exceptionProcessor = exceptionProcessor
        subscriptions = GenerateSharePlayerHighlightLinkUseCase(schedulersFactory, service, playerPersonalHighlight.id!!)
    }
}
