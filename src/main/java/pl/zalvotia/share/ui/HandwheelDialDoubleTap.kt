/*
 * Detects double taps only while enabled and forwards each one to the callback held in onDouble.
 */
package pl.zalvotia.share.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.handleHandwheelDoubleTap(
    enabled: Boolean,
    onDouble: State<() -> Unit>
) {
    if (enabled) {
        detectTapGestures(onDoubleTap = { onDouble.value() })
    }
}
