/*
 * Suspends while Settings.reset clears stored settings for the given context.
 */
package pl.zalvotia.share.ui

import android.content.Context
import pl.zalvotia.share.settings.Settings

/** Resets settings via [Settings.reset]. */
suspend fun resetSettings(context: Context) {
    Settings.reset(context)
}
