/*
 * Requests a share link for a personal clip and passes it, with the clip, to the view. create
 * builds the ShareApi service from the common factory's token store and helpers. init then wraps
 * that service in a use case keyed by the clip's id. start executes the use case with
 * ShareLinkSubscriber, which shows the link on success or reports the clip on error. destroy
 * clears the view before unsubscribing, so late results are dropped.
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
import com.syvonex.player.core.presentation.model.PersonalClip
import di.CommonFactory
import errorhandling.ExceptionProcessor
import sharing.GenerateShareClipLinkUseCase

class SharedClipLinkPresenter(getShareClipLinkView: SharedClipLinkView?, service: ShareApi, toastProvider: ToastFacade, exceptionProcessor: ExceptionProcessor, schedulersFactory: SchedulersFactory, clip: PersonalClip) : Lifecycle {

    private var view: SharedClipLinkView? = getShareClipLinkView
    private val subscriptions: UseCase
    private val toastProvider: ToastFacade
    private val service: ShareApi
    private val clip: PersonalClip
    private val exceptionProcessor: ExceptionProcessor

    /**
     * The view is cleared first, so a result arriving during unsubscribe finds view null and is
     * not shown.
     */
    override fun destroy() {
        view = null
        subscriptions.unsubscribe()
    }

    /**
     * With no view, the processing-failed toast is shown instead of starting the request.
     */
    override fun start() {
        if (view == null) {
            Log.e("GenerateSharedClipLink", "Can't get shared event; GetShareIdView == null")
            toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
            return
        }
        if (view != null) {
            subscriptions.execute(ShareLinkSubscriber(view!!, clip))
        }
    }

    /**
     * Keeps its own clip reference, and start passes the presenter's clip. Both success and error
     * callbacks therefore report the same clip.
     */
    private inner class ShareLinkSubscriber(errorView: ErrorView,
                                            private val clip: PersonalClip) : DefaultErrorSubscriber<ShareLinkEntity>(errorView, "GetShareClipLinkSubscriber", exceptionProcessor) {
        private val logTag = "GetShareClipLink"

        public override fun onNext(sharedLinkEntity: ShareLinkEntity) {
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getShareClipView == null")

                toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
                return
            }

            view?.showClipLink(sharedLinkEntity, clip)

        }

        /**
         * Lets the default subscriber process the error first, then tells the view which clip's
         * link failed.
         */
        public override fun onError(e: Throwable?) {
            super.onError(e)
            view?.showClipLinkError(clip)
        }
    }

    companion object {

        /**
         * Resolves the service and helpers from the factory, signed with the current access token,
         * and delegates to the constructor.
         */
        fun create(getShareClipLinkView: SharedClipLinkView, factory: CommonFactory,
                   clip: PersonalClip): SharedClipLinkPresenter {
            val apiHelper = factory.apiHelper
            val service = factory.serviceFactory.getRxServiceWithConverter(apiHelper, ShareApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false))

            val toastProvider = factory.toastFacade
            val exceptionProcessor = factory.exceptionProcessor
            val schedulersFactory = factory.schedulersFactory

            return SharedClipLinkPresenter(getShareClipLinkView, service, toastProvider, exceptionProcessor, schedulersFactory, clip)
        }

    }

    /**
     * clip.clipId must be non-null, because the !! throws during construction otherwise. The use
     * case is built once here and reused by start.
     */
    init {
        AppUtils.checkNotNull(getShareClipLinkView, "GetShareIdView")
        this.service = service
        this.toastProvider = toastProvider
        this.clip = clip
        this.exceptionProcessor = exceptionProcessor
        subscriptions = GenerateShareClipLinkUseCase(schedulersFactory, service, clip.clipId!!)
    }
}
