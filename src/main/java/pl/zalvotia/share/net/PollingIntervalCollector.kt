/*
 * Stores each polling interval on the service and, only while GPS is active, asks the GPS manager
 * to apply it.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.gps.GpsManager

internal class PollingIntervalCollector(private val service: ConnectionService) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        service.currentPollingIntervalMs = value
        // A log line is written only when updateRate returns true; the stored value is kept even
        // while GPS is inactive.
        if (service.gpsActive && GpsManager.updateRate(value)) {
            ConnectionState.appendLog("GPS rate → ${value}ms")
        }
    }
}
