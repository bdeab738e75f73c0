/*
 * Contract for removing posted notifications, either one by id or all.
 */
package app.download.notification

interface NotificationCanceller {
    fun cancelAll()
    fun cancel(idInt: Int)
}
