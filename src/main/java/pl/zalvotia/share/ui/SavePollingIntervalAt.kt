package pl.zalvotia.share.ui

import android.content.Context

import pl.zalvotia.share.settings.Settings

/**
 * idx must be a valid index of pollingValues; otherwise this throws and nothing is saved.
 */
suspend fun savePollingIntervalAt(context: Context, pollingValues: LongArray, idx: Int) {
    Settings.savePollingInterval(context, pollingValues[idx])
}
