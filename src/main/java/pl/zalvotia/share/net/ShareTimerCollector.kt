/*
 * Starts the service's share timer on each true value and stops it on each false one.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector

internal class ShareTimerCollector(private val service: ConnectionService) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) service.startShareTimer() else service.stopShareTimer()
    }
}
