/*
 * Reacts to a nullable GPS fix stream in two ways: emit tracks moves between having and lacking a
 * fix to fire or resolve the lock-lost alert, while invoke turns a fix into a position payload
 * with a resolved direction and posts it.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.gps.CompassManager
import pl.zalvotia.share.gps.GpsFix
import pl.zalvotia.share.notify.AlertClass

internal class GpsFixCollector(private val service: ConnectionService) : FlowCollector<GpsFix?> {
    /**
     * Starts false, so a null first value fires nothing.
     */
    private var prevHadFix = false

    override suspend fun emit(value: GpsFix?) {
        val hasFix = value != null
        when {
            // Fires only on a fix-to-null change while GPS is active; for fix, null, null, the
            // first null fires and the second does nothing.
            prevHadFix && !hasFix && service.gpsActive -> {
                AlertClass.LockLost.fire(service)
            }
            // Resolves on a null-to-fix change, including the very first fix.
            !prevHadFix && hasFix -> {
                AlertClass.LockLost.resolve(service)
            }
        }
        prevHadFix = hasFix
    }

    suspend operator fun invoke(fix: GpsFix?) {
        if (fix == null) {
            ConnectionState.appendLog("collector: fix==null, skipping")
            return
        }
        // Direction uses the service's compass-only field and the compass bearing as read at this
        // moment.
        val dir = service.directionResolver.resolve(
            fix = fix,
            useCompassOnly = service.currentUseCompassOnly,
            compassBearing = CompassManager.bearing.value,
        )
        // The logged direction is rounded to whole degrees, or shown as ? when none was resolved.
        ConnectionState.appendLog("collector: → postPayload (dir=${dir?.let { "%.0f".format(it) } ?: "?"})")
        service.postPayload(SharePayload.Position(fix, dir))
    }
}
