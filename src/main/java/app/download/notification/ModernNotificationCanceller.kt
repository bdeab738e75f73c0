/*
 * Cancels notifications through the platform NotificationManager, which is fetched once at
 * construction. createCanceller uses it on API 26 and above, and both calls lock on this instance.
 */
package app.download.notification

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build

@TargetApi(Build.VERSION_CODES.O)
internal class ModernNotificationCanceller(private val context: Context) : NotificationCanceller {
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Synchronized
    override fun cancelAll() {
        notificationManager.cancelAll()
    }

    @Synchronized
    override fun cancel(idInt: Int) {
        notificationManager.cancel(idInt)
    }
}
