/*
 * Derives a long flow from a settings-snapshot flow: collecting it collects the source through
 * PollingIntervalMapCollector, which emits each snapshot's polling interval.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class PollingIntervalFlow(private val source: Flow<Settings.Snapshot>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(PollingIntervalMapCollector(collector))
    }
}
