/*
 * Copies each received boolean into the service's compass-only field, so the latest emission
 * replaces earlier ones.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector

internal class CompassOnlyCollector(private val service: ConnectionService) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        service.currentUseCompassOnly = value
    }
}
