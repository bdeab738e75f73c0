/*
 * Cancels notifications through NotificationManagerCompat. createCanceller uses it below API 26,
 * and @Synchronized makes both calls take turns on this instance.
 */
package app.download.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

internal class LegacyNotificationCanceller(private val context: Context) : NotificationCanceller {
    private val notificationManager = NotificationManagerCompat.from(context)

    @Synchronized
    override fun cancelAll() {
        notificationManager.cancelAll()
    }

    @Synchronized
    override fun cancel(idInt: Int) {
        notificationManager.cancel(idInt)
    }
}
