/*
 * Makes sure the downloader notification channel exists on API 26 and above, creating it on first
 * use, and returns its id for NotificationCompat.Builder.
 */
package app.download.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import com.syvonex.player.R

private const val LEGACY_DOWNLOADER_CHANNEL_ID = "my_downloader_channel"

@TargetApi(Build.VERSION_CODES.O)
fun getDownloaderChannel(context: Context, notificationManager: NotificationManager): String {
    var channel = notificationManager.getNotificationChannel(LEGACY_DOWNLOADER_CHANNEL_ID)
    // The name, importance and blue light below are applied only when the lookup finds no channel;
    // an existing channel is returned as it is.
    if (channel == null) {
        val name = context.getString(R.string.general_downloader_channel_name)
        channel = NotificationChannel(LEGACY_DOWNLOADER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH).apply {
            description = context.getString(R.string.general_downloader_channel_name)
            enableLights(true)
            lightColor = Color.BLUE
        }
        notificationManager.createNotificationChannel(channel)
    }
    // In both branches this id equals LEGACY_DOWNLOADER_CHANNEL_ID.
    return channel.id
}
