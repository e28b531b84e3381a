/*
 * Handles a system location-off signal by tearing down GPS sharing: it fires the lock-lost alert
 * with a system-off detail, posts an OFF status, stops GPS and compass, and resets direction
 * state.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.R
import pl.zalvotia.share.gps.CompassManager
import pl.zalvotia.share.gps.GpsManager
import pl.zalvotia.share.notify.AlertClass

internal class SystemLocationOffCollector(private val service: ConnectionService) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Returns early when GPS is already inactive, so repeated signals do nothing.
        if (!service.gpsActive) return
        // Cleared before the remaining steps, so any later signal takes the early return.
        service.gpsActive = false
        AlertClass.LockLost.fire(service, detail = service.getString(R.string.alert_lock_lost_detail_system_off))
        service.cancelGpsAutoStop()
        service.postPayload(SharePayload.Meta(status = GpsStatus.OFF))
        service.gpsCollectionJob?.cancel()
        service.gpsCollectionJob = null
        GpsManager.stop()
        CompassManager.stop()
        service.directionResolver.reset()
        ConnectionState.appendLog("GPS subscription stopped (system location off)")
        // The service stays in the foreground while the connection is still active; otherwise it
        // terminates.
        if (service.connectionActive) service.refreshForeground() else service.terminate()
    }
}
