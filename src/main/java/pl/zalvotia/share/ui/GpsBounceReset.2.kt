package pl.zalvotia.share.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Clears the GPS bounce flag after a short pause, once the location permission
 * launcher has returned.
 */
internal suspend fun resetGpsBounce(gpsBounce: MutableState<Boolean>) {
    // If the coroutine is cancelled during this 450 ms wait, the flag stays true.
    delay(450)
    gpsBounce.value = false
}
