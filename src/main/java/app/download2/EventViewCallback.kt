/*
 * Contract for attaching and detaching a DownloadCallback per event id.
 */
package app.download2

interface EventViewCallback {

    fun attachView(eventId: String, view: DownloadCallback)
    fun detachView(eventId: String, view: DownloadCallback)
}
