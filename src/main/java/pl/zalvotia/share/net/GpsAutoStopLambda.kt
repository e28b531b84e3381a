package pl.zalvotia.share.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GpsAutoStopLambda(private val service: ConnectionService) {
    suspend operator fun CoroutineScope.invoke() {
        // After 30 s, GPS is stopped only if it still runs and the connection is inactive.
        delay(30_000L)
        if (!service.connectionActive && service.gpsActive) {
            ConnectionState.appendLog("grace period ended, stopping GPS")
            service.stopGps()
        }
    }
}
