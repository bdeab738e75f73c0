/*
 * Loads clips for a set of labels. Start shows locally stored clips first, and when any label has
 * timed out it fetches from the remote API, either one page or several pages sized to cover what
 * is already local. Each successful remote response records a fetch time for every label, stores
 * the next-page link under a key built from the labels, and reloads the local list, so the view
 * only receives clips through the local load. loadNextPage and reload read and clear that stored
 * link. Each new local or remote load unsubscribes the previous one of its kind, and destroy
 * cancels both and drops the view, after which every load method does nothing.
 */
package app.clips.presentation

import api.CutClipsApi
import app.api.LabelPrefs
import app.api.TimeoutHelper
import app.clip.usecase.ClipsPageLoader
import app.clip.usecase.ClipsPagesLoader
import app.clip.usecase.DownloadedClipsLoader
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.events3.ClipRepository
import app.events3.PersonalClipRepository
import app.model.ClipModel
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.util.AppUtils
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import di.CommonFactory
import inject.Provider2

class ClipsPresenter(
    private val clipsService: CutClipsApi,
    private val schedulersFactory: SchedulersFactory,
    private val paginationHelper: LabelPrefs,
    private val clipsProvider: Provider2<PersonalClipRepository>,
    private val downloadClipsProvider: Provider2<ClipRepository>,
    private val timeoutHelper: TimeoutHelper,
    private var view: ClipsView?,
    private val excludeId: String?,
    private val exceptionProcessor: ExceptionProcessor,
    private val limit: Int,
    private val statuses: List<String>,
    private val labels: List<EventLabel>
) : Lifecycle {
    /**
     * Key for the stored next-page link: the labels' string forms joined with commas in list
     * order, e.g. labels A and B give "A,B". A different label order gives a different key. It is
     * set once in init.
     */
    private val labelsQuery: String
    /**
     * Current remote fetch, either single-page or multi-page; it is unsubscribed and replaced by
     * each new remote load.
     */
    private var remoteLoad: UseCase? = null
    /**
     * Current local load; loadInitial unsubscribes and replaces it.
     */
    private var initialLoad: DownloadedClipsLoader? = null
    /**
     * True once at least one label has timed out. An empty label list returns false, so a local
     * result never triggers a remote fetch in that case.
     */
    private fun hasTimedOutLabel(): Boolean {
        if (labels.isEmpty()) {
            return false
        }
        for (label in labels) {
            if (timeoutHelper.hasTimedOut(label)) {
                return true
            }
        }
        return false
    }

    /**
     * Reads clips from both local repositories on the background scheduler and delivers them on
     * the main scheduler, passing excludeId, labels and statuses to the loader. It does nothing
     * after destroy has cleared the view.
     */
    private fun loadInitial() {
        val view = this.view
        if (view != null) {
            initialLoad?.unsubscribe()
            initialLoad = DownloadedClipsLoader(
                clipsProvider,
                downloadClipsProvider,
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                excludeId,
                labels,
                statuses
            )
            initialLoad!!.execute(LocalClipsSubscriber(view))
        }
    }

    /**
     * The count argument is the number of clips already local and is passed to ClipsPagesLoader
     * together with this presenter's own limit, which is why both limits appear in the call.
     */
    private fun loadRemaining(limit: Int) {
        val view = this.view
        if (view != null) {
            // Loading is shown before the previous remote load is replaced. RemoteClipsSubscriber
            // hides it again on both success and error.
            view.showLoading(EventLabel.CLIPS)
            remoteLoad?.unsubscribe()
            remoteLoad = ClipsPagesLoader(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                clipsService,
                clipsProvider,
                limit,
                this.limit,
                labels,
                statuses
            )
            remoteLoad!!.execute(RemoteClipsSubscriber(view))
        }
    }

    /**
     * nextUrl is null when the first page is wanted, from reload or the local-result path.
     * Otherwise it is the link stored by the last remote response.
     */
    private fun loadPageFromUrl(nextUrl: String?) {
        val view = this.view
        if (view != null) {
            view.showLoading(EventLabel.CLIPS)
            remoteLoad?.unsubscribe()
            remoteLoad = ClipsPageLoader(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                clipsService,
                clipsProvider,
                limit = limit,
                nextUrl = nextUrl,
                labels = labels,
                statuses = statuses
            )
            remoteLoad!!.execute(RemoteClipsSubscriber(view))
        }
    }

    /**
     * Both loads are unsubscribed before the view is cleared. Every load method checks the view
     * first, so nothing new starts afterwards.
     */
    override fun destroy() {
        initialLoad?.unsubscribe()
        remoteLoad?.unsubscribe()
        view = null
    }

    /**
     * Only the local load runs here; any remote fetch starts from LocalClipsSubscriber when a
     * label has timed out.
     */
    override fun start() {
        loadInitial()
    }

    /**
     * Does nothing when no link is stored for this label set, e.g. before any remote response has
     * arrived.
     */
    fun loadNextPage() {
        val nextUrl = paginationHelper.getString(labelsQuery)
        if (nextUrl != null) {
            loadPageFromUrl(nextUrl)
        }
    }

    /**
     * Clears the stored next link and resets each label's timeout, then fetches the first page
     * without checking timeouts.
     */
    fun reload() {
        paginationHelper.putString2(null, labelsQuery)
        for (label in labels) {
            timeoutHelper.resetTimeout(label)
        }
        loadPageFromUrl(null)
    }

    private inner class LocalClipsSubscriber(errorView: ErrorView) :
        DefaultErrorSubscriber<List<PersonalClip>>(errorView, "LocalStorageSubscriber", exceptionProcessor) {
        /**
         * Provides the Subscriber with a new item to observe.
         *
         *
         * The [Observable] may call this method 0 or more times.
         *
         *
         * The `Observable` will not call this method again after it calls either [.onCompleted] or
         * [.onError].
         *
         * @param item
         * the item emitted by the Observable
         */
        override fun onNext(item: List<PersonalClip>) {
            view?.showClips(item)
            // Local clips are shown first; a remote fetch follows only when some label has timed
            // out.
            if (hasTimedOutLabel()) {
                val localSize = item.size
                // E.g. with limit 20, 45 local clips call loadRemaining(45) to refetch enough to
                // cover them, while 15 local clips fetch only the first page.
                if (localSize > limit) {
                    loadRemaining(localSize)
                } else {
                    loadPageFromUrl(null)
                }
            }
        }
    }

    private inner class RemoteClipsSubscriber(errorView: ErrorView) :
        DefaultErrorSubscriber<MappedResponse<List<ClipModel?>?>>(errorView, "RemoteStorageSubscriber", exceptionProcessor) {
        /**
         * Provides the Subscriber with a new item to observe.
         *
         *
         * The [Observable] may call this method 0 or more times.
         *
         *
         * The `Observable` will not call this method again after it calls either [.onCompleted] or
         * [.onError].
         *
         * @param item
         * the item emitted by the Observable
         */

        override fun onNext(item: MappedResponse<List<ClipModel?>?>) {
            // A fetch time is recorded for every label in the list before the next link is saved.
            for (label in labels) {
                timeoutHelper.recordTime(label)
            }
            // Stores the response's next link under labelsQuery for loadNextPage. The response's
            // clips are not shown from here.
            paginationHelper.putString2(item.links.next, labelsQuery)
            // The view is refreshed by reloading local clips, not from this response.
            loadInitial()
            view?.hideLoading(EventLabel.CLIPS)
        }

        /**
         * Notifies the Subscriber that the [Observable] has experienced an error condition.
         *
         *
         * If the `Observable` calls this method, it will not thereafter call [.onNext] or
         * [.onCompleted].
         *
         * @param throwable
         * the exception encountered by the Observable
         */
        override fun onError(throwable: Throwable?) {
            // Passes the error to the base handler, then clears loading. The stored next link and
            // the recorded times stay unchanged.
            super.onError(throwable)
            view?.hideLoading(EventLabel.CLIPS)
        }

    }

    /**
     * Takes the schedulers, pagination prefs, timeout helper and exception processor from the
     * CommonFactory, and limit defaults to 20. The constructor expects statuses before labels, the
     * reverse of this method's order.
     */
    companion object Factory {
        fun create(
            factory: CommonFactory,
            clipsService: CutClipsApi,
            clipsProvider: Provider2<PersonalClipRepository>,
            downloadClipRepositoryProvider: Provider2<ClipRepository>,
            view: ClipsView,
            excludeId: String?,
            limit: Int = 20,
            labels: List<EventLabel>,
            statuses: List<String>
        ): ClipsPresenter {
            return ClipsPresenter(
                clipsService,
                factory.schedulersFactory,
                factory.labelPrefs,
                clipsProvider,
                downloadClipRepositoryProvider,
                factory.timeoutHelper,
                view,
                excludeId,
                factory.exceptionProcessor,
                limit,
                statuses,
                labels
            )
        }
    }

    /**
     * Runs after the property initializers. It passes the view to AppUtils.checkNotNull and fixes
     * labelsQuery for the presenter's lifetime.
     */
    init {
        AppUtils.checkNotNull(view, "View can not be null in constructor")
        labelsQuery = labels.joinToString(",")
    }
}
