/*
 * Starts the download of one personal clip once storage permission allows it, then records the
 * download. When permission is granted, start() enqueues the clip's hdMp4Url into storagePath
 * under a timestamped file path, stores the returned id through a fresh repository and notifies
 * the view. Otherwise it shows the view's rationale callback once, or requests permission and
 * reruns start() on grant. destroy() drops the view.
 */
package app.download3

import com.syvonex.player.core.presentation.model.PersonalClip
import permissions.PermissionHandler
import app.util.AppUtils
import app.util.ExceptionLogger
import app.player.control.Lifecycle
import app.events3.ClipRepository
import app.model.ClipRecord
import inject.Provider2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Downloads personal clip
 */
class ClipDownloader(
    downloadClipView: PersonalClipListener?,
    val clip: PersonalClip,
    private val storagePath: String,
    private val downloadManager: DownloadManager2,
    private val permissionHandler: PermissionHandler,
    private val repositoryProvider: Provider2<ClipRepository>,
    private val exceptionLogger: ExceptionLogger
) : Lifecycle {

    /**
     * Cleared by destroy(). Every callback uses a safe call, so after that nothing reaches the
     * view.
     */
    private var view: PersonalClipListener?
    private var fallbackShown = false

    private val dateFormat = SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault())

    init {
        this.view = downloadClipView

        AppUtils.checkNotNull(view)
    }

    override fun destroy() {
        view = null
    }

    override fun start() {
        if (permissionHandler.isGranted()) {
            // download the file because has the permission
            val downloadId: Long
            // Only IllegalArgumentException is caught here. It notifies the view, logs the URL and
            // returns before anything is recorded.
            try {
                downloadId = downloadManager.enqueueDownload(
                    clip.hdMp4Url,
                    storagePath,
                    buildFilePath(clip)
                )
            } catch (e: IllegalArgumentException) {
                view?.onClipShared(clip)

                exceptionLogger.logToCrashlytics(
                    IllegalStateException(
                        "Wrong data for download: clip.hdMp4Url = " + clip.hdMp4Url,
                        e
                    )
                )
                return
            }

            recordDownload(downloadId)
            view?.onClipDeleted(clip)
        } else {
            // With no view there is nothing to show a rationale or denial to, so no permission
            // request is made.
            if (view == null) {
                return
            }

            if (permissionHandler.shouldShowRationale() && !fallbackShown) {
                view?.onClipOpened(clip)

                fallbackShown = true
                return
            }

            permissionHandler.requestPermission(object : PermissionHandler.Callback {
                override fun onGranted() {
                    // Reruns the whole flow, which now takes the download branch.
                    start()
                }

                override fun onDenied() {
                    view?.onClipShared(clip)
                    view?.onClipDownloaded(clip)
                }
            })
        }
    }

    /**
     * For example, a clip named a/b:c gives a fixed folder, the separator, then a_b_c followed by
     * the current stamp and .mp4.
     */
    private fun buildFilePath(clip: PersonalClip): String {
        val fileName = "${clip.name}${dateFormat.format(Date())}" + ".mp4"

        return ("Vidora" + File.separator
                + sanitizeFileName(fileName))
    }

    /**
     * Replaces '/', '%' and ':' with '_', so the clip name cannot add folders or colons.
     */
    private fun sanitizeFileName(name: String): String {
        return name.replace("[/%:]".toRegex(), "_")
    }

    /**
     * A new repository is fetched on each call, and finally closes it even if update throws.
     */
    private fun recordDownload(downloadId: Long) {
        val repository = repositoryProvider.get()
        try {
            val record = ClipRecord()
            record.assignTitle(clip.clipId)
            record.assignTimestamp(downloadId)

            repository.update(record)
        } finally {
            repository.close()
        }
    }
}
