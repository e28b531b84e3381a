/*
 * While enabled, runs the drag handler once per gesture and passes the dial settings, haptics and
 * shared state through unchanged. When disabled, nothing is detected.
 */
package pl.zalvotia.share.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.handleHandwheelGestures(
    enabled: Boolean,
    degPerDetent: Float,
    detentCount: Int,
    haptic: HapticFeedback,
    pendingSnapAngle: MutableState<Float?>,
    currentIdx: State<Int>,
    dragAngleOffset: MutableFloatState,
    onChange: State<(Int) -> Unit>
) {
    if (enabled) {
        // awaitEachGesture waits for every pointer to lift before starting the next round, so
        // drags never overlap.
        awaitEachGesture {
            handleHandwheelDrag(
                degPerDetent = degPerDetent,
                detentCount = detentCount,
                haptic = haptic,
                pendingSnapAngle = pendingSnapAngle,
                currentIdx = currentIdx,
                dragAngleOffset = dragAngleOffset,
                onChange = onChange
            )
        }
    }
}
