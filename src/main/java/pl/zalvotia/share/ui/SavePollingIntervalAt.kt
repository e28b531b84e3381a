/*
 * Persists the polling interval stored at idx; an idx outside pollingValues throws
 * ArrayIndexOutOfBoundsException.
 */
package pl.zalvotia.share.ui

import android.content.Context

import pl.zalvotia.share.settings.Settings

suspend fun savePollingIntervalAt(context: Context, pollingValues: LongArray, idx: Int) {
    Settings.savePollingInterval(context, pollingValues[idx])
}
