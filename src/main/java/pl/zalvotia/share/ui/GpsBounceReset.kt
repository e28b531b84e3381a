package pl.zalvotia.share.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Clears the GPS bounce flag after a short pause, once the location permission
 * launcher has returned.
 * Suspends 450 ms before clearing the flag, so if the caller is cancelled during the wait, the
 * flag stays true.
 */
suspend fun resetGpsBounce(gpsBounce: MutableState<Boolean>) {
    delay(450)
    gpsBounce.value = false
}
