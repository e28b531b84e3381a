/*
 * Marks the button pressed for the duration of a press. A completed release buzzes and calls
 * onClick, while a cancelled one does neither.
 */
package pl.zalvotia.share.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private suspend fun PressGestureScope.handleOutlinedStartPress(
    haptic: HapticFeedback,
    onClick: () -> Unit,
    pressed: MutableState<Boolean>
) {
    pressed.value = true
    val released = tryAwaitRelease()
    // Cleared on cancel as well.
    pressed.value = false
    if (released) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onClick()
    }
}
