/*
 * Ignores the share-time value itself; each emission calls the service's share-timer start, but
 * only once a pong has been received.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector

internal class ShareTimeCollector(private val service: ConnectionService) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (ConnectionState.pongReceived.value) service.startShareTimer()
    }
}
