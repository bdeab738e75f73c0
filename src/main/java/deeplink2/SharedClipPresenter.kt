/*
 * Loads the personal clip behind a shared clip token and shows it. create resolves the ShareApi
 * service from the common factory. init checks every dependency for null and builds the use case
 * for the token. start executes the use case with GetShareClipSubscriber, which passes the clip to
 * showClip or, on error, calls showClipError with the token. destroy drops the view and then
 * unsubscribes.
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
import com.syvonex.player.core.presentation.model.PersonalClip
import di.CommonFactory
import errorhandling.ExceptionProcessor
import sharing.GetSharedClipUseCase

class SharedClipPresenter(getShareClipView: ShareClipView?, service: ShareApi, toastProvider: ToastFacade,
                          exceptionProcessor: ExceptionProcessor, schedulersFactory: SchedulersFactory, clipToken: String) : Lifecycle {

    /**
     * Nullable so that destroy can detach it. Every later callback checks it before use.
     */
    private var view: ShareClipView? = getShareClipView
    private val subscriptions: UseCase
    private val toastProvider: ToastFacade
    private val service: ShareApi
    private val clipToken: String
    private val exceptionProcessor: ExceptionProcessor

    /**
     * The view is cleared before unsubscribing, so a result arriving in between is dropped instead
     * of shown.
     */
    override fun destroy() {
        view = null
        subscriptions.unsubscribe()
    }

    /**
     * A missing view gets a toast instead of a request. Otherwise the one use case built in init
     * is executed.
     */
    override fun start() {
        if (view == null) {
            Log.e("GetSharedClipPresenter", "Can't get shared event; GetShareIdView == null")
            toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
            return
        }
        if (view != null) {
            subscriptions.execute(GetShareClipSubscriber(view!!))
        }
    }

    /**
     * The subscriber takes the view as its ErrorView, so the default error handling reports to the
     * same screen.
     */
    private inner class GetShareClipSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<PersonalClip>(errorView, "GetShareClipSubscriber", exceptionProcessor) {
        private val logTag = "GetShareClipSubscriber"

        /**
         * If the view was detached before the clip arrived, shows a toast and does not show the
         * clip.
         */
        public override fun onNext(item: PersonalClip) {
            if (view == null) {
                Log.e(logTag, " Can't show shared clip; getShareClipView == null")
                toastProvider.setGravity(R.string.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0)
                return
            }
            view?.showClip(item)
        }

        /**
         * Runs the default error handling first, then reports the token that could not be loaded.
         */
        public override fun onError(e: Throwable?) {
            super.onError(e)
            view?.showClipError(clipToken)
        }
    }

    companion object {

        /**
         * Checks the factory before reading from it. The service is signed with the access token
         * current at this call.
         */
        fun create(getShareClipView: ShareClipView, factory: CommonFactory,
                   clipToken: String): SharedClipPresenter {

            AppUtils.checkNotNull(factory, "CommonFactory")

            val apiHelper = factory.apiHelper
            val service = factory.serviceFactory.getRxServiceWithConverter(apiHelper, ShareApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false))

            val toastProvider = factory.toastFacade
            val exceptionProcessor = factory.exceptionProcessor
            val schedulersFactory = factory.schedulersFactory

            return SharedClipPresenter(getShareClipView, service, toastProvider, exceptionProcessor, schedulersFactory, clipToken)
        }

    }

    /**
     * Each dependency is checked for null before being stored. The use case is then fixed to this
     * clipToken for the presenter's whole life.
     */
    init {
        AppUtils.checkNotNull(service, "service")
        AppUtils.checkNotNull(getShareClipView, "GetShareIdView")
        AppUtils.checkNotNull(clipToken, "clipToken")
        AppUtils.checkNotNull(toastProvider, "ToastProvider")
        AppUtils.checkNotNull(exceptionProcessor, "ExceptionProcessor")
        this.service = service
        this.toastProvider = toastProvider
        this.clipToken = clipToken
        this.exceptionProcessor = exceptionProcessor
        subscriptions = GetSharedClipUseCase(schedulersFactory, service, clipToken)
    }
}
