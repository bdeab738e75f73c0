/*
 * Finds a share id for an event, or creates one, and hands the resulting share data to the view.
 * start runs the lookup use case. If the server returns no share entities, the lookup subscriber
 * cancels that use case and stores a generation use case in the same field, so destroy cancels
 * whichever request is current. Both paths end in generateDeepLink, which calls showEvent when the
 * entity has attributes and otherwise shows an error toast. destroy clears the view, and callbacks
 * check it for null before using it.
 */
package deeplink2

import android.util.Log
import android.widget.Toast
import api.ShareApi
import app.api.ApiHelper
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.R
import app.storage.ToastFacade
import app.util.AppUtils
import com.syvonex.player.core.api.model.share.GenerateShareIdEntity
import com.syvonex.player.core.api.model.share.GetShareIdEntity
import com.syvonex.player.core.api.model.share.ShareEntity
import com.syvonex.player.core.presentation.model.Event
import di.CommonFactory
import sharing.GenerateShareIdUseCase
import sharing.GetShareIdUseCase

class ShareIdPresenter(getShareIdView: EventView?, private val event: Event, target: String, private val commonFactory: CommonFactory) : Lifecycle {

    /**
     * Holds the access token read from the token store at construction. It is reused when the
     * generation service has to be built later.
     */
    private val userId: String?

    private var view: EventView? = getShareIdView

    private val apiHelper: ApiHelper
    private val toastProvider: ToastFacade

    /**
     * A var because GetShareIdSubscriber replaces the lookup use case with a generation use case.
     * unsubscribe in destroy therefore reaches the request that is currently running.
     */
    private var subscriptions: UseCase

    /**
     * Turns one share entity into a showEvent call using its id, type and target. If attributes
     * are present, their target must be non-null, or the !! throws.
     */
    private fun generateDeepLink(shareEntity: ShareEntity, getShareIdView: EventView, event: Event) {
        val id = shareEntity.id
        val type = shareEntity.type

        val attributes = shareEntity.attributes
        if (attributes != null) {
            val target = attributes.target!!
            getShareIdView.showEvent(event, id, type, target)
        } else {
            Log.e("GetShareIdPresenter", " Cant generate deepLink for sharing attributes == null")
            // Passes the generation-failed string with LENGTH_LONG to the toast facade, then hides
            // loading, because showEvent is not reached on this path.
            toastProvider.setGravity(R.string.error_deep_link_generation_failed, Toast.LENGTH_LONG, 0)
            getShareIdView.hideLoading()
        }
    }

    /**
     * Fails early if the view is null. The first use case always looks up an existing share id for
     * the event's uniqueId and the target.
     */
    init {
        AppUtils.checkNotNull(getShareIdView, "View can not be null in constructor")
        apiHelper = commonFactory.apiHelper
        toastProvider = commonFactory.toastFacade

        userId = commonFactory.tokenStore.getAccessToken()
        val service = commonFactory.serviceFactory.getRxServiceWithConverter(apiHelper, ShareApi::class.java, userId, EventGsonProvider.selectGson(false))
        subscriptions = GetShareIdUseCase(event.uniqueId, target, service)
    }

    /**
     * Hides loading on both error and completion, so the spinner shown by start goes away whatever
     * the generation request returns.
     */
    private inner class GenerateShareIdSubscriber(errorView: ErrorView) : DefaultErrorSubscriber<GenerateShareIdEntity>(errorView, "GenerateShareIdSub", commonFactory.exceptionProcessor) {
        override fun onError(e1: Throwable?) {
            super.onError(e1)
            view?.hideLoading()
        }

        override fun onCompleted() {
            super.onCompleted()
            view?.hideLoading()
        }

        public override fun onNext(item: GenerateShareIdEntity) {
            if (view == null) {
                Log.e(tag, " Cant generate deepLink for sharing; getShareIdView == null")
                toastProvider.setGravity(R.string.error_deep_link_generation_failed, Toast.LENGTH_LONG, 0)
                return
            }
            if (item.data != null) {
                generateDeepLink(item.data!!, view!!, event)
            } else {
                toastProvider.setGravity(R.string.error_deep_link_generation_failed, Toast.LENGTH_LONG, 0)
                view?.hideLoading()
            }
        }
    }

    /**
     * Hides loading while the view is still set. After view becomes null, the subscribers' view?.
     * calls do nothing.
     */
    override fun destroy() {
        view?.hideLoading()

        subscriptions.unsubscribe()
        view = null
    }

    /**
     * A null view only produces a toast. Otherwise the lookup is started and loading is shown.
     */
    override fun start() {
        if (view == null) {
            Log.e("GetShareIdPresenter", "Can't share event; GetShareIdView == null")
            toastProvider.setGravity(R.string.error_deep_link_generation_failed, Toast.LENGTH_LONG, 0)
            return
        }
        if (view != null) {
            subscriptions.execute(GetShareIdSubscriber(view!!))
            view!!.showLoading()
        }
    }


    companion object

    /**
     * Has no onCompleted override, so loading is hidden in onNext or onError. On the generation
     * branch, hiding is left to GenerateShareIdSubscriber.
     */
    private inner class GetShareIdSubscriber internal constructor(errorView: ErrorView) : DefaultErrorSubscriber<GetShareIdEntity>(errorView, "GetShareIdSubscriber", commonFactory.exceptionProcessor) {

        override fun onError(e1: Throwable?) {
            super.onError(e1)
            view?.hideLoading()
        }

        public override fun onNext(item: GetShareIdEntity) {
            if (view == null) {
                Log.e(tag, " Can't generate deepLink for sharing; getShareIdView == null")
                toastProvider.setGravity(R.string.error_deep_link_generation_failed, Toast.LENGTH_LONG, 0)
                return
            }
            val data = item.data
            if (data == null || data.isEmpty()) {
                // No share id exists yet, so request a new one
                Log.i(tag, " Cant generate deepLink for sharing; No existing shareId")
                // The lookup is cancelled before the field is replaced, so that destroy afterwards
                // cancels the new generation request.
                subscriptions.unsubscribe()
                // Builds a fresh service with the same token and Gson choice as init, for the
                // generation use case keyed by the event's uniqueId.
                val service = commonFactory.serviceFactory.getRxServiceWithConverter(apiHelper, ShareApi::class.java, userId, EventGsonProvider.selectGson(false))
                subscriptions = GenerateShareIdUseCase(event.uniqueId, service)
                subscriptions.execute(GenerateShareIdSubscriber(view!!))
            } else {
                // Calls showEvent once per returned entity. For example, two entities give two
                // showEvent calls followed by one hideLoading.
                for (shareEntity in data)
                    generateDeepLink(shareEntity, view!!, event)
                view?.hideLoading()
            }

        }
    }
}
