/*
 * Implements DownloadManager2 on Android's DownloadManager; the id returned by enqueueDownload is
 * the value cancelDownload passes to remove.
 */
package app.download2

import android.app.DownloadManager
import android.net.Uri
import app.download3.DownloadManager2

class AndroidDownloader(
    private val downloadManager: DownloadManager
) : DownloadManager2 {
    override fun cancelDownload(downloadId: Long) {
        downloadManager.remove(downloadId)
    }

    override fun enqueueDownload(url: String, folder: String, filePath: String): Long {
        // Saves to folder/filePath in public external storage, hidden from the Downloads UI, with
        // a notification during and after the download.
        val request = DownloadManager.Request(Uri.parse(url))
            .setDestinationInExternalPublicDir(folder, filePath)
            .setVisibleInDownloadsUi(false)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        return downloadManager.enqueue(request)
    }
}
