/*
 * Builds the download notification and supplies the helpers around it. buildNotification makes
 * sure the downloader channel exists on API 26 and above, then sets the title, text, icon and tap
 * intent. The provider from createNotificationFactory makes a new PendingIntent to the given class
 * on every call and hands it to buildNotification. createCanceller picks the canceller that
 * matches the API level.
 */
package app.download.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.download3.PreRollDownloader
import com.syvonex.player.R

internal object DownloadNotificationFactory {

    fun buildNotification(context: Context, pendingIntent: PendingIntent): Notification {
        val packageService =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On API 26 and above, each build looks up the downloader channel and creates it if it is missing.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getDownloaderChannel(context, packageService) else ""
        return NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name_syvonex))
                .setContentText(context.getString(R.string.notification_message_downloading))
                .setSmallIcon(R.drawable.download_icon)
                .setContentIntent(pendingIntent)
                .build()
    }


    fun createNotificationFactory(context: Context, cls: Class<*>) = PreRollDownloader.NotificationProvider {
        val notificationIntent = Intent(context, cls).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this intent and request code
        // 0, so each call replaces the previous one.
        val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        DownloadNotificationFactory.buildNotification(context, pendingIntent)
    }


    fun createCanceller(context: Context) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ModernNotificationCanceller(context)
    } else {
        LegacyNotificationCanceller(context)
    }
}
