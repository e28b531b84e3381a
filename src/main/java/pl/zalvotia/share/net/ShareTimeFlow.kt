/*
 * Derives an int flow from a settings-snapshot flow: collecting it collects the source through
 * ShareTimeMapCollector, which emits each snapshot's share time.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class ShareTimeFlow(private val source: Flow<Settings.Snapshot>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(ShareTimeMapCollector(collector))
    }
}
