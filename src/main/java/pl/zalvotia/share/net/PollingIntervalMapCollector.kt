/*
 * Adapts a long collector to take settings snapshots, emitting each snapshot's polling interval in
 * milliseconds, without filtering repeated values.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class PollingIntervalMapCollector(private val collector: FlowCollector<Long>) : FlowCollector<Settings.Snapshot> {
    override suspend fun emit(value: Settings.Snapshot) {
        collector.emit(value.pollingIntervalMs)
    }
}
