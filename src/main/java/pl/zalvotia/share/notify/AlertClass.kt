package pl.zalvotia.share.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import pl.zalvotia.share.MainActivity
import pl.zalvotia.share.R
import pl.zalvotia.share.net.ConnectionService
import pl.zalvotia.share.settings.Settings

/**
 * The alerts that the service raises, each with its own notification channel and id, and each
 * following its settings of the service's latest snapshot.
 */
enum class AlertClass(
    private val notificationId: Int,
    private val nameRes: Int,
    private val titleRes: Int,
    private val detailRes: Int?,
    private val settingsOf: (Settings.Snapshot) -> Settings.Alert,
) {
    ConnError(11, R.string.alert_conn_error_name, R.string.alert_conn_error_name, null, { it.connErrorAlert }),
    LockLost(12, R.string.alert_lock_lost_name, R.string.alert_lock_lost_title, R.string.alert_lock_lost_detail, { it.lockLostAlert }),
    AutoStop(13, R.string.alert_auto_stop_name, R.string.alert_auto_stop_title, R.string.alert_auto_stop_detail, { it.autoStopAlert });

    /** Posts this alert; a disabled class posts nothing, and with notify off it is posted silently. */
    fun fire(service: ConnectionService, title: String? = null, detail: String? = null) {
        val settings = settingsOf(service.alertSettings)
        if (!settings.enabled) return
        val nm = service.getSystemService(NotificationManager::class.java)
        // Vibration is played below, so that it follows the setting rather than the channel's.
        nm.createNotificationChannel(
            NotificationChannel(name, service.getString(nameRes), NotificationManager.IMPORTANCE_HIGH).apply { enableVibration(false) }
        )
        val open = PendingIntent.getActivity(service, 0, Intent(service, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(service, name)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(title ?: service.getString(titleRes))
            .setContentText(detail ?: detailRes?.let { service.getString(it) })
            .setContentIntent(open)
            .setAutoCancel(true)
            .setSilent(!settings.notify)
            .build()
        nm.notify(notificationId, notification)
        if (settings.notify && settings.vibration.pattern.isNotEmpty()) {
            service.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createWaveform(settings.vibration.pattern, -1))
        }
    }

    /** Cancels this alert's notification when its auto-cancel setting is on. */
    fun resolve(service: ConnectionService) {
        if (settingsOf(service.alertSettings).autoCancel) {
            service.getSystemService(NotificationManager::class.java).cancel(notificationId)
        }
    }
}
