package pl.zalvotia.share.ui

import android.content.Context

import pl.zalvotia.share.settings.Settings

/**
 * idx must be a valid index of shareValues; otherwise this throws and nothing is saved.
 */
suspend fun saveShareTimeAt(context: Context, shareValues: IntArray, idx: Int) {
    Settings.saveShareTime(context, shareValues[idx])
}
