/*
 * Passes every settings snapshot it receives to the connection service's alert-settings handler,
 * unchanged and in arrival order.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

internal class AlertSettingsCollector(private val service: ConnectionService) : FlowCollector<Settings.Snapshot> {
    override suspend fun emit(value: Settings.Snapshot) {
        service.applyAlertSettings(value)
    }
}
