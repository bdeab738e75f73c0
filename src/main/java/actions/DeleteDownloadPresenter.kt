/*
 * Work begins in start(), which takes one of three paths on each call. With the permission
 * granted, deleteDownload runs on the background scheduler and its clip id comes back on the main
 * scheduler. Otherwise start() shows the rationale dialog or requests the permission, and a grant
 * calls start() again. destroy() ends the running deletion and drops the listener, so results
 * arriving later reach no view.
 */
package actions

import app.download3.DownloadManager2
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.events3.ClipRepository
import app.player.control.Lifecycle
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import inject.Provider2
import permissions.PermissionHandler
import rx.Observable
import rx.Subscription
import java.io.File

/**
 * Removes the downloaded copy of a clip: its system download is cancelled, its local file deleted
 * and its download record dropped. This needs the storage permission; without it the listener is
 * asked once to explain it, after that the permission is requested.
 */
class DeleteDownloadPresenter(
    private val clip: PersonalClip,
    private val repositoryProvider: Provider2<ClipRepository>,
    private val downloadManager: DownloadManager2,
    private val exceptionProcessor: ExceptionProcessor,
    private val permissionHandler: PermissionHandler,
    private val schedulersFactory: SchedulersFactory,
    listener: ConfirmationListener
) : Lifecycle {

    private var listener: ConfirmationListener? = listener
    private var subscription: Subscription? = null
    /**
     * Set when the rationale is first shown, so a later start() without the permission goes to the
     * request instead of showing the dialog again.
     */
    private var rationaleShown = false

    override fun destroy() {
        subscription?.unsubscribe()
        listener = null
    }

    override fun start() {
        val view = listener ?: return
        if (permissionHandler.isGranted()) {
            // A repeated start() cancels the earlier deletion before starting a new one, so at
            // most one subscription is held.
            subscription?.unsubscribe()
            subscription = Observable.fromCallable { deleteDownload() }
                .subscribeOn(schedulersFactory.backgroundScheduler())
                .observeOn(schedulersFactory.mainScheduler())
                .subscribe(object : DefaultErrorSubscriber<String>(view, TAG, exceptionProcessor, true) {
                    override fun onNext(item: String) {
                        listener?.onClipIdChanged(item)
                    }

                    override fun onError(error: Throwable?) {
                        super.onError(error)
                        // After the default error handling, the view is told which clip failed,
                        // using the presenter's own clip id.
                        listener?.onClipId2(clip.clipId)
                    }
                })
        } else if (permissionHandler.shouldShowRationale() && !rationaleShown) {
            rationaleShown = true
            view.showDialog(clip.clipId)
        } else {
            permissionHandler.requestPermission(object : PermissionHandler.Callback {
                override fun onGranted() {
                    start()
                }

                override fun onDenied() {
                    // A refused permission is reported as a failed removal first; onRetry follows.
                    listener?.onClipId2(clip.clipId)
                    listener?.onRetry()
                }
            })
        }
    }

    private fun deleteDownload(): String {
        // With downloadId 0 the cancel step is skipped; the file and the record are still removed.
        if (clip.downloadId != 0L) {
            downloadManager.cancelDownload(clip.downloadId)
        }
        clip.hdLocalPath?.let { File(it).delete() }
        val repository = repositoryProvider.get()
        try {
            // ClipRepository.delete removes the given record from the store.
            repository.findClip(clip.clipId)?.let { repository.delete(it) }
        } finally {
            // finally closes the repository even when the lookup or delete throws; the exception
            // then reaches onError.
            repository.close()
        }
        return clip.clipId
    }

    companion object {
        private const val TAG = "DeleteDownloadPresenter"
    }
}
