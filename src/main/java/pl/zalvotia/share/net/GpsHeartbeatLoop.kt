package pl.zalvotia.share.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import pl.zalvotia.share.gps.GpsManager

internal class GpsHeartbeatLoop(private val service: ConnectionService) {
    suspend operator fun CoroutineScope.invoke() {
        while (isActive) {
            // The wait comes before each check; ACQUIRING is sent every 5 s while no fix exists.
            delay(5_000L)
            if (GpsManager.fix.value == null) {
                service.postPayload(SharePayload.Meta(GpsStatus.ACQUIRING))
            }
        }
    }
}
