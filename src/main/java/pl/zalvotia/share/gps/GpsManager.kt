package pl.zalvotia.share.gps

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fixes from the GPS provider of LocationManager at the polling interval. The caller holds the
 * location permission before [start].
 */
object GpsManager {
    private val _fix = MutableStateFlow<GpsFix?>(null)
    /** The latest fix; null while GPS is off, before the first fix and once a fix has gone stale. */
    val fix: StateFlow<GpsFix?> = _fix.asStateFlow()

    private val _running = MutableStateFlow(false)
    /** True while location updates are requested. */
    val running: StateFlow<Boolean> = _running.asStateFlow()

    private val _locationOff = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Signals each time the system location provider is switched off. */
    val locationOff: SharedFlow<Unit> = _locationOff.asSharedFlow()

    private var manager: LocationManager? = null
    private var rateMs = 0L
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val stale = Runnable { _fix.value = null }

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            _fix.value = GpsFix(location.latitude, location.longitude, if (location.hasSpeed()) location.speed else null)
            // With no new fix within five polling intervals (10 s at least) the lock counts as lost.
            handler.removeCallbacks(stale)
            handler.postDelayed(stale, maxOf(rateMs * 5, 10_000L))
        }

        override fun onProviderDisabled(provider: String) {
            _fix.value = null
            _locationOff.tryEmit(Unit)
        }

        override fun onProviderEnabled(provider: String) {}
    }

    fun start(ctx: Context, intervalMs: Long) {
        val lm = ctx.getSystemService(LocationManager::class.java)
        manager = lm
        rateMs = intervalMs
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 0f, listener, Looper.getMainLooper())
        _running.value = true
    }

    /** Asks for updates again at [ms]; false when GPS is off or the rate is unchanged. */
    fun updateRate(ms: Long): Boolean {
        val lm = manager ?: return false
        if (ms == rateMs) return false
        rateMs = ms
        lm.removeUpdates(listener)
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, ms, 0f, listener, Looper.getMainLooper())
        return true
    }

    fun stop() {
        manager?.removeUpdates(listener)
        manager = null
        handler.removeCallbacks(stale)
        _fix.value = null
        _running.value = false
    }
}
