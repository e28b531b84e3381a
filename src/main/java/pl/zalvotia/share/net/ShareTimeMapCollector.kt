/*
 * Adapts an int collector to take settings snapshots, emitting each snapshot's share time in
 * minutes, repeats included.
 */
package pl.zalvotia.share.net

import kotlinx.coroutines.flow.FlowCollector
import pl.zalvotia.share.settings.Settings

class ShareTimeMapCollector(private val collector: FlowCollector<Int>) : FlowCollector<Settings.Snapshot> {
    override suspend fun emit(value: Settings.Snapshot) {
        collector.emit(value.shareTimeMin)
    }
}
