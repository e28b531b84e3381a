/*
 * Keeps the user's settings in one private SharedPreferences file and hands them out as immutable
 * Snapshot values. Reads build a Snapshot key by key, and any key never written falls back to the
 * matching field of a default Snapshot. Saves write every key in one committed edit and then
 * publish the snapshot on a shared flow. Collectors of changes get the stored state first, then
 * each snapshot saved or reset after they subscribed. The three alert classes share one key scheme
 * built from a per-class prefix.
 */
package pl.zalvotia.share.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.withContext
import pl.zalvotia.share.BuildConfig
import pl.zalvotia.share.net.identity.IdentityRefreshNotificationMode
import pl.zalvotia.share.notify.Vibration

/**
 * The user's settings, kept in SharedPreferences. Every default comes from [BuildConfig].
 */
object Settings {
    /**
     * Only this file is cleared by reset; the language choice lives in its own file and survives
     * it.
     */
    private const val PREFS = "settings"

    /** How one alert class behaves: posted at all, with sound, cancelled on resolve, vibration. */
    data class Alert(
        val enabled: Boolean,
        val notify: Boolean,
        val autoCancel: Boolean,
        val vibration: Vibration,
    )

    /**
     * Built with no arguments, it is the default state that snapshot falls back to and reset
     * publishes. Flag defaults go through String.toBoolean, so any text except a case-insensitive
     * "true" gives false. A vibration default that names no Vibration constant makes valueOf throw
     * whenever the default alerts are built.
     */
    data class Snapshot(
        val serverHost: String = BuildConfig.DEFAULT_SERVER_HOST,
        val serverPort: Int = BuildConfig.DEFAULT_SERVER_PORT.toInt(),
        val urlPrefix: String = BuildConfig.DEFAULT_URL_PREFIX,
        val ignoreSslErrors: Boolean = BuildConfig.DEFAULT_SETTING_IGNORE_SSL_ERRORS.toBoolean(),
        val useCompassOnly: Boolean = false,
        val pollingIntervalMs: Long = BuildConfig.DEFAULT_POLLING_INTERVAL_MS.toLong(),
        val shareTimeMin: Int = BuildConfig.DEFAULT_SHARE_TIME_MIN.toInt(),
        val verifyServerIdentity: Boolean = BuildConfig.DEFAULT_SETTING_VERIFY_SERVER_IDENTITY.toBoolean(),
        val autoRefreshServerIdentity: Boolean = BuildConfig.DEFAULT_SETTING_AUTO_REFRESH_SERVER_IDENTITY.toBoolean(),
        val identityRefreshNotificationMode: IdentityRefreshNotificationMode = IdentityRefreshNotificationMode.TOAST,
        val onboardingDone: Boolean = false,
        val connErrorAlert: Alert = Alert(
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_IS_ENABLED.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_NOTIFY.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_AUTO_CANCEL.toBoolean(),
            Vibration.valueOf(BuildConfig.DEFAULT_SETTING_NOTIFICATION_CONN_ERROR_VIBRATION),
        ),
        val lockLostAlert: Alert = Alert(
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_IS_ENABLED.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_NOTIFY.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_AUTO_CANCEL.toBoolean(),
            Vibration.valueOf(BuildConfig.DEFAULT_SETTING_NOTIFICATION_LOCK_LOST_VIBRATION),
        ),
        val autoStopAlert: Alert = Alert(
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_IS_ENABLED.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_NOTIFY.toBoolean(),
            BuildConfig.DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_AUTO_CANCEL.toBoolean(),
            Vibration.valueOf(BuildConfig.DEFAULT_SETTING_NOTIFICATION_AUTO_STOP_VIBRATION),
        ),
    )

    /** Each saved snapshot, for the collectors subscribed through [changes]. */
    private val saved = MutableSharedFlow<Snapshot>(extraBufferCapacity = 16)

    /** The current snapshot, then each one saved after it. */
    fun changes(ctx: Context): Flow<Snapshot> = saved.onSubscription { emit(snapshot(ctx)) }

    /**
     * The reads run on the IO dispatcher. Enums are stored by constant name, so a stored name that
     * matches no constant, for example after a rename, makes valueOf throw here.
     */
    suspend fun snapshot(ctx: Context): Snapshot = withContext(Dispatchers.IO) {
        val p = prefs(ctx)
        // Supplies the values for absent keys, as before the first save or right after reset.
        val d = Snapshot()
        Snapshot(
            serverHost = p.getString("server_host", d.serverHost)!!,
            serverPort = p.getInt("server_port", d.serverPort),
            urlPrefix = p.getString("url_prefix", d.urlPrefix)!!,
            ignoreSslErrors = p.getBoolean("ignore_ssl_errors", d.ignoreSslErrors),
            useCompassOnly = p.getBoolean("use_compass_only", d.useCompassOnly),
            pollingIntervalMs = p.getLong("polling_interval_ms", d.pollingIntervalMs),
            shareTimeMin = p.getInt("share_time_min", d.shareTimeMin),
            verifyServerIdentity = p.getBoolean("verify_server_identity", d.verifyServerIdentity),
            autoRefreshServerIdentity = p.getBoolean("auto_refresh_server_identity", d.autoRefreshServerIdentity),
            identityRefreshNotificationMode = IdentityRefreshNotificationMode.valueOf(
                p.getString("identity_refresh_mode", d.identityRefreshNotificationMode.name)!!
            ),
            onboardingDone = p.getBoolean("onboarding_done", d.onboardingDone),
            connErrorAlert = p.alert("conn_error", d.connErrorAlert),
            lockLostAlert = p.alert("lock_lost", d.lockLostAlert),
            autoStopAlert = p.alert("auto_stop", d.autoStopAlert),
        )
    }

    /**
     * Writes every field, not only changed ones, and uses commit, so the write has finished before
     * the snapshot is published.
     */
    suspend fun save(ctx: Context, snapshot: Snapshot) {
        withContext(Dispatchers.IO) {
            prefs(ctx).edit()
                .putString("server_host", snapshot.serverHost)
                .putInt("server_port", snapshot.serverPort)
                .putString("url_prefix", snapshot.urlPrefix)
                .putBoolean("ignore_ssl_errors", snapshot.ignoreSslErrors)
                .putBoolean("use_compass_only", snapshot.useCompassOnly)
                .putLong("polling_interval_ms", snapshot.pollingIntervalMs)
                .putInt("share_time_min", snapshot.shareTimeMin)
                .putBoolean("verify_server_identity", snapshot.verifyServerIdentity)
                .putBoolean("auto_refresh_server_identity", snapshot.autoRefreshServerIdentity)
                .putString("identity_refresh_mode", snapshot.identityRefreshNotificationMode.name)
                .putBoolean("onboarding_done", snapshot.onboardingDone)
                .putAlert("conn_error", snapshot.connErrorAlert)
                .putAlert("lock_lost", snapshot.lockLostAlert)
                .putAlert("auto_stop", snapshot.autoStopAlert)
                .commit()
        }
        // Emitted after the IO block returns. The flow has no replay, so with no collector the
        // value is dropped; a later subscriber reads the stored state through changes instead. A
        // slow collector can hold up to 16 buffered snapshots before emit suspends.
        saved.emit(snapshot)
    }

    /**
     * Read-modify-write of the whole snapshot. The fresh read keeps the other fields as stored,
     * and save then rewrites every key and emits a full snapshot.
     */
    suspend fun savePollingInterval(ctx: Context, ms: Long) {
        save(ctx, snapshot(ctx).copy(pollingIntervalMs = ms))
    }

    /**
     * Same pattern as savePollingInterval, for the share time in minutes.
     */
    suspend fun saveShareTime(ctx: Context, min: Int) {
        save(ctx, snapshot(ctx).copy(shareTimeMin = min))
    }

    /** Back to the defaults. */
    suspend fun reset(ctx: Context) {
        // Removes every key of the settings file, so the next snapshot returns all defaults.
        withContext(Dispatchers.IO) { prefs(ctx).edit().clear().commit() }
        // Publishes a fresh default Snapshot directly, equal to what snapshot would now read.
        saved.emit(Snapshot())
    }

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Reads the four keys of one alert class; for example, "conn_error" gives
     * "alert_conn_error_enabled" through "alert_conn_error_vibration".
     */
    private fun SharedPreferences.alert(key: String, d: Alert) = Alert(
        enabled = getBoolean("alert_${key}_enabled", d.enabled),
        notify = getBoolean("alert_${key}_notify", d.notify),
        autoCancel = getBoolean("alert_${key}_auto_cancel", d.autoCancel),
        vibration = Vibration.valueOf(getString("alert_${key}_vibration", d.vibration.name)!!),
    )

    /**
     * Writes the same four key names that alert reads, so the two must change together. It returns
     * the editor so that save can keep chaining.
     */
    private fun SharedPreferences.Editor.putAlert(key: String, a: Alert) = this
        .putBoolean("alert_${key}_enabled", a.enabled)
        .putBoolean("alert_${key}_notify", a.notify)
        .putBoolean("alert_${key}_auto_cancel", a.autoCancel)
        .putString("alert_${key}_vibration", a.vibration.name)
}
