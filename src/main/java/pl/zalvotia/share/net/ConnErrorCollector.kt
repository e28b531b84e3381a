/*
 * Mirrors a nullable error stream onto the connection-error alert: a non-null error fires the
 * alert and null resolves it.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.notify.AlertClass

internal class ConnErrorCollector(private val service: ConnectionService) : FlowCollector<UiError?> {
    override suspend fun emit(value: UiError?) {
        if (value != null) {
            // A null detail falls back to a fixed tap-to-open hint.
            AlertClass.ConnError.fire(service, value.title, value.detail ?: "Tap to open the app")
        } else {
            AlertClass.ConnError.resolve(service)
        }
    }
}
