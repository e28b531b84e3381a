package pl.zalvotia.share.net

import pl.zalvotia.share.gps.CompassManager
import pl.zalvotia.share.gps.GpsFix

internal class GpsFixCollector(private val service: ConnectionService) {
    suspend operator fun invoke(fix: GpsFix?) {
        // A null fix posts nothing; only a log line is written.
        if (fix == null) {
            ConnectionState.appendLog("collector: fix==null, skipping")
            return
        }
        val dir = service.directionResolver.resolve(
            fix = fix,
            useCompassOnly = service.currentUseCompassOnly,
            compassBearing = CompassManager.bearing.value,
        )
        // Direction may be null; it is logged as "?" and still posted.
        ConnectionState.appendLog("collector: → postPayload (dir=${dir?.let { "%.0f".format(it) } ?: "?"})")
        service.postPayload(SharePayload.Position(fix, dir))
    }
}
