/*
 * Reports a newly stored identity key in the mode the caller passes: nothing, a short toast, or a
 * notification whose expanded text shows the key in hex. The POPUP path registers its channel
 * before every post, and creating a channel that already exists does not reset it. It posts under
 * one fixed id, so a later notice replaces an earlier one.
 */
package pl.zalvotia.share.net.identity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import androidx.core.app.NotificationCompat
import pl.zalvotia.share.R

/** Tells the user, in the chosen mode, that a new identity key was stored. Main thread only. */
object IdentityRefreshNotifier {
    private const val CHANNEL_ID = "identity_refresh"
    private const val NOTIFICATION_ID = 3

    fun notify(context: Context, mode: IdentityRefreshNotificationMode, candidatePubkey: ByteArray) {
        when (mode) {
            IdentityRefreshNotificationMode.MUTE -> Unit
            IdentityRefreshNotificationMode.TOAST ->
                Toast.makeText(context, context.getString(R.string.identity_refresh_toast_success), Toast.LENGTH_SHORT).show()
            IdentityRefreshNotificationMode.POPUP -> {
                val title = context.getString(R.string.identity_refresh_notif_title)
                val nm = context.getSystemService(NotificationManager::class.java)
                // The channel name is the same string as the notification title.
                nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
                val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(context.getString(R.string.identity_refresh_notif_content))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(
                        context.getString(R.string.identity_refresh_notif_full, candidatePubkey.toHexString())
                    ))
                    .build()
                nm.notify(NOTIFICATION_ID, notification)
            }
        }
    }
}
