/*
 * Turns one drag around the dial's centre into a clamped angular offset, publishing it live in
 * dragAngleOffset and buzzing at each detent crossed. On release it rounds to the nearest detent,
 * records the target's dial angle and reports the new index, then resets the offset.
 */
package pl.zalvotia.share.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import kotlin.math.roundToInt

internal suspend fun AwaitPointerEventScope.handleHandwheelDrag(
    degPerDetent: Float,
    detentCount: Int,
    haptic: HapticFeedback,
    pendingSnapAngle: MutableState<Float?>,
    currentIdx: State<Int>,
    dragAngleOffset: MutableFloatState,
    onChange: State<(Int) -> Unit>
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    // Drops any snap target left by an earlier drag.
    pendingSnapAngle.value = null

    val center = Offset(size.width / 2f, size.height / 2f)

    var lastAngle = angleFromCenter(down.position, center)
    var accumulated = 0f
    var lastReportedDetent = 0

    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull() ?: break
        // Lifting or losing the press ends the drag and triggers the snap.
        if (change.changedToUp() || !change.pressed) break
        val currentAngle = angleFromCenter(change.position, center)
        // Wrap the step into [-180, 180) so crossing the 0/360 seam does not jump
        val delta = (currentAngle - lastAngle + 540f) % 360f - 180f
        // Example: 350° to 10° gives 200 % 360 - 180 = 20, not -340.
        accumulated += delta
        val maxFree = (detentCount - 1 - currentIdx.value) * degPerDetent
        // The bounds keep the index within 0..detentCount-1, so at index 3 of 5 the offset stays
        // between -3 and 1 detents.
        val minFree = -currentIdx.value * degPerDetent
        accumulated = accumulated.coerceIn(minFree, maxFree)
        dragAngleOffset.floatValue = accumulated
        val detent = (accumulated / degPerDetent).roundToInt()
        if (detent != lastReportedDetent) {
            lastReportedDetent = detent
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        change.consume()
        lastAngle = currentAngle
    }
    val snaps = (accumulated / degPerDetent).roundToInt()
    val newTarget = (currentIdx.value + snaps).coerceIn(0, detentCount - 1)
    if (newTarget != currentIdx.value) {
        pendingSnapAngle.value = if (detentCount > 1) {
            val frac = newTarget.toFloat() / (detentCount - 1)
            // Index 2 of 5 gives 0.5 × 270 - 135 = 0°, the middle of the sweep.
            frac * 270f - 135f
        } else {
            0f
        }
        onChange.value(newTarget)
    }
    dragAngleOffset.floatValue = 0f
}
