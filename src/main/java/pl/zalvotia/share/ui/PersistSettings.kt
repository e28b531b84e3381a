package pl.zalvotia.share.ui

import android.content.Context
import pl.zalvotia.share.settings.Settings

/**
 * Persists changes via [Settings.save] by handing the new snapshot through.
 */
suspend fun persistSettings(context: Context, updated: Settings.Snapshot) {
    // The snapshot is passed on exactly as given, with no merging or checks.
    Settings.save(context, updated)
}
