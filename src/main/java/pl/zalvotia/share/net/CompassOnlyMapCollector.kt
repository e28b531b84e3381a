/*
 * Adapts a boolean collector to take settings snapshots, emitting each snapshot's compass-only
 * flag; repeated equal values are passed on, not filtered.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class CompassOnlyMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Settings.Snapshot> {
    override suspend fun emit(value: Settings.Snapshot) {
        collector.emit(value.useCompassOnly)
    }
}
