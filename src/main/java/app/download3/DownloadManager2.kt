/*
 * Starts downloads that are identified by a Long id, and cancels them by that id.
 */
package app.download3

interface DownloadManager2 {

    fun enqueueDownload(url: String, folder: String, filePath: String): Long

    fun cancelDownload(downloadId: Long)
}
