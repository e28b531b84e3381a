/*
 * Persists the share time stored at idx; an idx outside shareValues throws.
 */
package pl.zalvotia.share.ui

import android.content.Context

import pl.zalvotia.share.settings.Settings

suspend fun saveShareTimeAt(context: Context, shareValues: IntArray, idx: Int) {
    Settings.saveShareTime(context, shareValues[idx])
}
