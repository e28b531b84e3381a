/*
 * Derives a boolean flow from a settings-snapshot flow: collecting it collects the source through
 * CompassOnlyMapCollector, which emits each snapshot's compass-only flag.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class CompassOnlyFlow(private val source: Flow<Settings.Snapshot>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CompassOnlyMapCollector(collector))
    }
}
