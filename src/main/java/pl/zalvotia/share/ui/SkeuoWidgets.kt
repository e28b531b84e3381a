/*
 * Draws a set of Compose controls on Canvas: a lever toggle with an LED, a rotary dial with
 * detents, a red stop button, a gear icon and an outlined start button. The caller owns the
 * lasting value of each control (checked, detentIndex). Each widget reports a user action through
 * its callback and waits for the caller to pass the new value back. Short-lived state such as
 * pressed, the drag offset and the pending snap angle is kept in remember. Gesture blocks are
 * keyed on enabled so they are attached again when it changes, and they read callbacks through
 * rememberUpdatedState. The dial turns a pointer position into an angle with angleFromCenter.
 */
package pl.zalvotia.share.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

// ============================================================================
// WIDGETS - komponenty wielokrotnego użytku
// ============================================================================

// ---- Toggle switch (vertical) ---------------------------------------

/** Przełącznik dźwigniowy: metalowy panel z reflektorem i gałką, pod nim LED i etykieta. */
@Composable
fun PanelToggle(
    checked: Boolean,
    ledState: LedState,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Read during composition because the composition local is only available there; the click
    // lambda and gesture lambdas capture it.
    val haptic = LocalHapticFeedback.current
    // Animowana pozycja gałki: 1f (ON, góra) -> -1f (OFF, dół).
    val stickDir by animateFloatAsState(
        targetValue = if (checked) 1f else -1f,
        animationSpec = tween(220),
        label = "toggle-stick-pos"
    )
    // The LED and label are moved up 18dp with offset, which shifts only where they are drawn and
    // not the layout. They therefore overlap the empty lower part of the 120dp canvas, and zIndex
    // keeps the canvas drawn on top.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Keyed on checked because the lambda captures it; with a stale lambda every click would
        // send the same value. It sends the negation of the current prop and never flips anything
        // itself, so the lever only moves once the parent passes the new checked.
        val toggleBody = remember(haptic, onCheckedChange, checked) {
            { haptic.performHapticFeedback(HapticFeedbackType.LongPress)
              onCheckedChange(!checked) }
        }
        // When enabled is false, only clicks are switched off; the drawing stays the same.
        Canvas(
            modifier = Modifier
                .size(64.dp, 120.dp)
                .zIndex(1f) // rysowany nad LED-em
                .clickable(enabled = enabled, onClick = toggleBody)
        ) {
            // All geometry scales with the canvas size, so changing the 64x120dp size keeps the
            // proportions.
            val cx = size.width / 2f
            val cy = size.height / 2f
            // The 84% width starting at an 8% inset leaves 8% on each side, which centres the
            // panel. With 120dp height the panel is 45.6dp tall and its top sits at 60 - 22.8 =
            // 37.2dp.
            val panelW = size.width * 0.84f
            val panelH = size.height * 0.38f
            val panelTop = cy - panelH / 2f

            // Obudowa panelu z gradientem metalicznym
            drawRoundRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFC0C0C0),
                        Color(0xFF606060),
                        Color(0xFF969696)
                    ),
                    startY = panelTop, endY = panelTop + panelH
                ),
                topLeft = Offset(size.width * 0.08f, panelTop),
                size = Size(panelW, panelH),
                cornerRadius = CornerRadius(8f, 8f)
            )
            // obrys obudowy
            drawRoundRect(
                color = Color(0xFF2A2A2A),
                topLeft = Offset(size.width * 0.08f, panelTop),
                size = Size(panelW, panelH),
                cornerRadius = CornerRadius(8f, 8f),
                style = Stroke(1.dp.toPx())
            )

            // Reflektor - okrąg z pierścieniami
            val reflR = size.width * 0.22f
            // Three concentric discs at 100%, 72% and 36% of reflR form the ring around the
            // lever's pivot.
            drawCircle(Color(0xFF1A1A1A), radius = reflR, center = Offset(cx, cy))
            drawCircle(Color(0xFF464646), radius = reflR * 0.72f, center = Offset(cx, cy))
            drawCircle(Color(0xFF1A1A1A), radius = reflR * 0.36f, center = Offset(cx, cy))

            // Dźwignia z kulką, wysuwana w górę (ON) lub w dół (OFF) od środka reflektora
            val stickW = size.width * 0.14f
            // With stickDir at ±1 the lever end stops 35% of the height from the centre. At 120dp
            // that is 42dp, so the end lands at 18dp (ON) or 102dp (OFF).
            val maxDeflection = size.height * 0.35f
            // While the animation runs, stickDir passes through 0, so the deflection shrinks to 0
            // and the shaft is skipped for that frame.
            val deflection = maxDeflection * stickDir  // -max (OFF) .. +max (ON)
            val stickY = cy - deflection  // ON: wyżej, OFF: niżej
            // The rectangle must start at its upper edge. ON starts at the lever end above the
            // centre, OFF starts at the centre, and abs keeps the height positive in both cases.
            val capTop = minOf(cy, stickY)
            val stickLen = abs(deflection)
            // Trzon rysowany tylko gdy kulka jest odsunięta od środka
            if (stickLen > 0.5f) {
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFF2A2A2A), Color(0xFF464646)),
                        startY = capTop, endY = capTop + stickLen
                    ),
                    topLeft = Offset(cx - stickW / 2f, capTop),
                    size = Size(stickW, stickLen),
                    cornerRadius = CornerRadius(stickW / 2f, stickW / 2f)
                )
                // Kulka na końcu dźwigni
                val capY = if (deflection >= 0) stickY + stickW * 0.2f else stickY - stickW * 0.2f
                // capY moves the knob 0.2 stickW back toward the centre in both directions, so the
                // ball overlaps the shaft end. The gradient highlight sits left of and below the
                // knob centre.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(Color(0xFF808080), Color(0xFF2A2A2A)),
                        center = Offset(cx - stickW * 0.2f, capY + stickW * 0.2f),
                        radius = stickW * 1.2f
                    ),
                    radius = stickW * 0.9f,
                    center = Offset(cx, capY)
                )
            }
        }
        // Pulled up 18dp so the LED sits just below the panel inside the canvas's lower space.
        Led(
            state = ledState,
            modifier = Modifier
                .offset(y = (-18).dp)
        )
        // The label gets the same -18dp offset as the LED, so this 4dp gap between them is kept.
        Spacer(Modifier.height(4.dp))
        Text(label,
            modifier = Modifier.offset(y = (-18).dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Light,
            color = HoloColors.onSurfaceMuted)
    }
}

/**
 * The when is used as an expression over Off, Pending and Ok, so it must cover every LedState
 * case. A radialGradient with no centre or radius is centred on the 14dp box and spans it.
 */
@Composable
private fun Led(
    state: LedState,
    modifier: Modifier = Modifier
) {
    val brush = when (state) {
        LedState.Off -> Brush.radialGradient(listOf(Color(0xFF1A2A1A), Color(0xFF0A1A0A)))
        LedState.Pending -> Brush.radialGradient(listOf(Color(0xFFFFD060), Color(0xFFB05A00)))
        LedState.Ok -> Brush.radialGradient(listOf(Color(0xFFB0FF80), Color(0xFF1E8000)))
    }
    Box(
        modifier = modifier
            .size(14.dp)
            .clip(CircleShape)
            .background(brush)
    )
}

// ---- Handwheel dial -------------------------------------------------

/** Pokrętło z detentami na łuku 270°. Obraca się gestem przeciągania. */
@Composable
fun HandwheelDial(
    detentIndex: Int,
    detentCount: Int,
    onDetentChange: (Int) -> Unit,
    label: String,
    valueLabel: (Int) -> String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onDoubleTap: () -> Unit = {},
    valueColor: (Int) -> Color = { Color(0xFFCFD8E4) },
) {
    // Used inside the drag gesture to tick once per detent crossed.
    val haptic = LocalHapticFeedback.current

    // Aktualne wartości dla gestów, bez restartu pointerInput przy każdej rekompozycji
    val currentIdx by rememberUpdatedState(detentIndex)
    val onChange by rememberUpdatedState(onDetentChange)
    val onDouble by rememberUpdatedState(onDoubleTap)
    val currentValueLabel by rememberUpdatedState(valueLabel)
    val currentValueColor by rememberUpdatedState(valueColor)

    // Łuk 270° podzielony na (detentCount-1) segmentów
    val degPerDetent = if (detentCount > 1) 270f / (detentCount - 1) else 45f
    // Bieżący obrót w trakcie przeciągania, względem kąta aktualnego detentu
    var dragAngleOffset by remember { mutableFloatStateOf(0f) }
    // Kąt docelowego detentu po puszczeniu, trzymany do czasu aż detentIndex się zmieni
    var pendingSnapAngle by remember { mutableStateOf<Float?>(null) }
    // Clears the snap once the parent delivers the new index. Until then the handle stays at the
    // released target instead of jumping back to the old index for a frame. A new drag start also
    // clears it.
    LaunchedEffect(detentIndex) {
        pendingSnapAngle = null
    }

    // Detent pokazywany w tekście - uwzględnia trwające przeciąganie
    val provisionalDetent = (currentIdx + (dragAngleOffset / degPerDetent).roundToInt())
        .coerceIn(0, detentCount - 1)

    // provisionalDetent rounds the live drag to whole detents and clamps it. Example: index 3,
    // offset 44°, 30° per detent gives 1.47, which rounds to 1, so the text shows 4.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tarcza wypełnia wolne miejsce kolumny; bok = min(maxWidth, maxHeight) daje kwadrat mieszczący się w slocie.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            val side = minOf(maxWidth, maxHeight)
            // Tap and drag are detected in separate pointerInput blocks, so double tap and
            // rotation work at the same time on the same canvas.
            Canvas(
            modifier = Modifier
                .size(side)
                // pointerInput z kluczem `enabled` - gesty są podpinane na nowo przy zmianie enabled
                .pointerInput(enabled) {
                    // When disabled the block returns at once and installs no detector; the
                    // enabled key restarts it when the flag changes.
                    if (!enabled) return@pointerInput
                    detectTapGestures(onDoubleTap = { onDouble() })
                }
                .pointerInput(enabled, detentCount) {
                    // Same early return as the tap block, so a disabled dial ignores drags too.
                    if (!enabled) return@pointerInput
                    // size here is the pointer-input area, which equals the square canvas, so this
                    // matches the centre used for drawing.
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // These persist across drags inside the gesture coroutine and are reset in
                    // onDragStart. They restart when `enabled` or `detentCount` changes, so the
                    // count and degPerDetent used here are always the current ones.
                    var lastAngle = 0f
                    // Signed sum of every angle delta since drag start, in degrees. It can go past
                    // ±360 on repeated turns and is only clamped when converted to a detent.
                    var accumulated = 0f
                    // Rounded detent count last reported with haptics, used so each detent
                    // boundary ticks once.
                    var lastStep = 0
                    detectDragGestures(
                        onDragStart = { start ->
                            lastAngle = angleFromCenter(start, center)
                            accumulated = 0f
                            lastStep = 0
                            pendingSnapAngle = null
                        },
                        onDragEnd = {
                            val target = (currentIdx + (accumulated / degPerDetent).roundToInt())
                                .coerceIn(0, detentCount - 1)
                            if (target != currentIdx) {
                                // Same mapping as the handle's stateAngleDeg, so the handle stays
                                // put on release. Example: 10 detents, target 4 gives 4/9 × 270 -
                                // 135 = -15°. It is set before onChange and before dragAngleOffset
                                // resets, so the frame that drops the offset already draws the
                                // snap.
                                pendingSnapAngle = if (detentCount > 1) target.toFloat() / (detentCount - 1) * 270f - 135f else 0f
                                // Called only when the rounded, clamped target differs from the
                                // index at release; a drag back to the start sends nothing.
                                onChange(target)
                            }
                            dragAngleOffset = 0f
                        },
                        onDragCancel = {
                            dragAngleOffset = 0f
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            val angle = angleFromCenter(change.position, center)
                            // różnica kątów sprowadzona do zakresu -180..180 (przejście przez 0°)
                            var delta = angle - lastAngle
                            if (delta > 180f) delta -= 360f
                            if (delta < -180f) delta += 360f
                            lastAngle = angle
                            accumulated += delta
                            dragAngleOffset = accumulated
                            val step = (accumulated / degPerDetent).roundToInt()
                            if (step != lastStep) {
                                // step is not clamped, so ticks continue while dragging past the
                                // end detents even though the target is clamped.
                                lastStep = step
                                // Called in onDrag, so the tick comes the moment the rounded count
                                // changes, not on release.
                                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            }
                        }
                    )
                }
        ) {
            // r leaves 2dp inside the square so the 1dp outer stroke is not clipped.
            val cx = size.width / 2f
            val cy = size.height / 2f
            val r = minOf(size.width, size.height) / 2f - 2.dp.toPx()

            // Podstawa z obrysem i drobną podziałką
            drawCircle(color = Color(0xFF1A1A1A), radius = r, center = Offset(cx, cy))
            drawCircle(color = Color(0xFF000000), radius = r, center = Offset(cx, cy), style = Stroke(1.dp.toPx()))
            // 48 fine ticks every 7.5°. Subtracting 90° puts the first tick at the top, because
            // canvas y grows downward.
            for (i in 0 until 48) {
                val ang = (i * 360f / 48 - 90f) * Math.PI.toFloat() / 180f
                val y1 = cy + sin(ang) * r * 0.85f
                val x1 = cx + cos(ang) * r * 0.85f
                val y2 = cy + sin(ang) * r * 0.92f
                val x2 = cx + cos(ang) * r * 0.92f
                drawLine(Color(0xFF666666), Offset(x1, y1), Offset(x2, y2), strokeWidth = 1f)
            }

            // Znaczniki detentów - tylko gdy jest więcej niż jeden (inaczej dzielenie przez 0)
            if (detentCount > 1) {
                for (i in 0 until detentCount) {
                    // Maps detent i into -135..+135° measured clockwise from the top, then
                    // subtracts 90° to get canvas angles. With 10 detents, i=0 is lower-left, i=9
                    // is lower-right, and the 90° gap is at the bottom.
                    val ang = (i.toFloat() / (detentCount-1) * 270f - 135f - 90f) * Math.PI.toFloat() / 180f
                    val y1 = cy + sin(ang) * r * 0.8f
                    val x1 = cx + cos(ang) * r * 0.8f
                    val y2 = cy + sin(ang) * r * 0.95f
                    val x2 = cx + cos(ang) * r * 0.95f
                    drawLine(Color(0xFFEEEEEE), Offset(x1, y1), Offset(x2, y2), strokeWidth = 2.6.dp.toPx())
                }
            }

            // Centralna tarcza (gradient metaliczny)
            val inner = r * 0.78f
            // The gradient centre is shifted up and left so the highlight suggests light from
            // above.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0xFFF8F8F8), Color(0xFFCCCCCC), Color(0xFF888888)),
                    center = Offset(cx - inner * 0.3f, cy - inner * 0.4f),
                    radius = inner * 1.6f
                ),
                radius = inner,
                center = Offset(cx, cy)
            )
            drawCircle(color = Color(0xFF555555), radius = inner, center = Offset(cx, cy), style = Stroke(1.5.dp.toPx()))

            // Centralna śruba
            val pinR = r * 0.12f
            // A disc, its outline and one horizontal slot make the centre screw.
            drawCircle(Color(0xFF333333), radius = pinR, center = Offset(cx, cy))
            drawCircle(Color(0xFF111111), radius = pinR, center = Offset(cx, cy), style = Stroke(0.8.dp.toPx()))
            drawLine(Color(0xFF111111), Offset(cx - pinR*0.7f, cy), Offset(cx + pinR*0.7f, cy), strokeWidth = 1.4.dp.toPx())

            // Uchwyt wskazuje kąt: oczekujący snap, a w przeciwnym razie kąt detentu + bieżące przeciąganie
            val stateAngleDeg = if (detentCount > 1) detentIndex.toFloat() / (detentCount - 1) * 270f - 135f else 0f
            // A pending snap wins; otherwise the drag offset is added to the index angle. Example:
            // index 3 of 10 gives -45°, and a 20° drag draws it at -25°.
            val angleDeg = pendingSnapAngle ?: (stateAngleDeg + dragAngleOffset)
            // The same -90° shift as angleFromCenter's +90°, so 0° is the top and drag angles line
            // up with drawn angles.
            val ang = (angleDeg - 90f) * Math.PI.toFloat() / 180f
            val pinDist = inner * 0.65f
            val pinX = cx + cos(ang) * pinDist
            val pinY = cy + sin(ang) * pinDist

            // A dark disc, slightly larger than the knob, is drawn first as its rim, then the
            // shaded knob on top.
            drawCircle(Color(0xFF2A2A2A), radius = inner * 0.13f, center = Offset(pinX, pinY))
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(Color(0xFFDDDDDD), Color(0xFF555555)),
                    center = Offset(pinX - inner * 0.04f, pinY - inner * 0.04f),
                    radius = inner * 0.18f
                ),
                radius = inner * 0.1f,
                center = Offset(pinX, pinY)
            )
        }
        }
        // Label and value sit under the dial inside the column's height, after the weighted dial
        // has taken the rest.
        Spacer(Modifier.height(6.dp))
        Text(label, fontSize = 12.sp, fontWeight = FontWeight.Light, color = HoloColors.onSurfaceMuted)
        // Uses provisionalDetent, so the value and its colour follow the drag before the parent
        // commits anything.
        Text(currentValueLabel(provisionalDetent), fontSize = 16.sp, fontWeight = FontWeight.Normal, color = currentValueColor(provisionalDetent))
    }
}

// Kąt w stopniach 0..360 liczony od góry, zgodnie z ruchem wskazówek zegara.
internal fun angleFromCenter(pos: Offset, center: Offset): Float {
    // atan2 gives -180..180 with 0 pointing right and positive angles downward on screen. Adding
    // 90 moves 0 to the top, and +360 then % 360 folds the result into 0..360. Examples: up gives
    // -90 → 0, right gives 0 → 90, left gives 180 → 270.
    val deg = atan2(pos.y - center.y, pos.x - center.x) * 180f / Math.PI.toFloat()
    return (deg + 90f + 360f) % 360f
}

// ---- Mushroom emergency stop ----------------------------------------

/** Czerwony grzybek E-STOP. */
@Composable
fun MushroomStopButton(
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Taken in composition for use inside the press handler.
    val haptic = LocalHapticFeedback.current
    // Only drives the drawing; true from finger down until release or cancel.
    var pressed by remember { mutableStateOf(false) }
    // Read through State, so a release calls the lambda that the parent passed last.
    val currentOnStop by rememberUpdatedState(onStop)
    // Stacks the square button above its fixed STOP caption.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Canvas(
            modifier = Modifier
                .size(88.dp)
                // pointerInput z kluczem `enabled`
                .pointerInput(enabled) {
                    // Disabled means no detector at all, so presses neither tick nor change the
                    // drawing.
                    if (!enabled) return@pointerInput
                    detectTapGestures(
                        onPress = {
                            pressed = true
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            val released = tryAwaitRelease()
                            pressed = false
                            if (released) currentOnStop()
                        }
                    )
                }
        ) {
            // A rounded plate fills the whole 88dp canvas and gets a 2dp outline, with the button
            // drawn over it.
            val w = size.width; val h = size.height
            drawRoundRect(Color(0xFFE6C400), size = size, cornerRadius = CornerRadius(8f,8f))
            drawRoundRect(Color.Black, size = size, cornerRadius = CornerRadius(8f,8f), style = Stroke(2.dp.toPx()))
            // A dark ring at 40% of the side frames the button, whose radius is 84% of the ring's.
            val r = minOf(w,h) * 0.4f
            drawCircle(Color(0xFF1A1A1A), radius = r, center = Offset(w/2f, h/2f))
            val guzR = r * 0.84f
            // Only the first two gradient stops change with pressed, so the button looks pushed in
            // while the edge stop stays fixed.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        if (pressed) Color(0xFFC81818) else Color(0xFFFF6060),
                        if (pressed) Color(0xFFAA0000) else Color(0xFFE83030),
                        Color(0xFF800000)
                    ),
                    center = Offset(w/2f - guzR*0.25f, h/2f - guzR*0.35f),
                    radius = guzR * 1.5f
                ),
                radius = guzR,
                center = Offset(w/2f, h/2f)
            )
        }
        // Gap between the canvas and the fixed STOP caption.
        Spacer(Modifier.height(6.dp))
        Text("STOP", fontSize = 11.sp, fontWeight = FontWeight.Normal, color = HoloColors.onSurfaceMuted)
    }
}

// ---- Gear button (TopBar) -------------------------------------------

/** Ikona zębatki ustawień. */
@Composable
fun GearButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // There is no enabled flag; the icon is always clickable.
    Canvas(
        modifier = modifier
            .size(44.dp)
            .clickable(onClick = onClick)
    ) {
        val w = size.width; val h = size.height
        val cx = w / 2f; val cy = h / 2f
        // outer leaves 2dp so the 2dp stroke stays inside the 44dp box; inner sets the root circle
        // of the teeth.
        val outer = minOf(w, h) / 2f - 2.dp.toPx()
        val inner = outer * 0.62f
        // 24 vertices spaced 15° apart trace 6 teeth.
        val teeth = 24
        val path = Path()
        for (i in 0 until teeth) {
            val ang = (i / teeth.toFloat() * 360f - 90f) * Math.PI.toFloat() / 180f
            // i%4 gives 0,1 (outer) then 2,3 (inner). So vertices 0 and 1 form a flat tooth top at
            // -90° and -75°, and vertices 2 and 3 form the gap between teeth.
            val r = if (i % 4 < 2) outer else inner   // po dwa punkty na zębie i na wrębie
            val x = cx + cos(ang) * r
            val y = cy + sin(ang) * r
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // Closing joins the last inner vertex back to the first outer one, which forms the sixth
        // tooth's leading edge.
        path.close()
        // Drawn as an outline only, in the same muted colour as the ring below.
        drawPath(path, HoloColors.onSurfaceMuted, style = Stroke(width = 2.dp.toPx()))
        // pierścień w środku
        drawCircle(
            color = HoloColors.onSurfaceMuted,
            radius = inner * 0.35f,
            center = Offset(cx, cy),
            style = Stroke(width = 2.dp.toPx())
        )
    }
}

// ---- Outlined START button ------------------------------------------

/** Obrysowany przycisk START. */
@Composable
fun OutlinedStartButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = "START"
) {
    // Taken in composition for the haptic call inside onPress.
    val haptic = LocalHapticFeedback.current
    var pressed by remember { mutableStateOf(false) }
    // Read through State, so a release calls the lambda that the parent passed last.
    val currentOnClick by rememberUpdatedState(onClick)
    // Disabled is checked first, so it overrides pressed in this and the next two colour choices.
    val borderColor = when {
        !enabled -> Color(0xFF333333)
        pressed -> Color(0xFF50FF80)
        else -> Color(0xFF1EBE3C)
    }
    val bgFill = when {
        !enabled -> Color(0xFF0A0A0A)
        // The pressed fill is the normal outline colour at 18% alpha, so the box lights up
        // slightly.
        pressed -> Color(0xFF1EBE3C).copy(alpha = 0.18f)
        else -> Color.Transparent
    }
    val textColor = when {
        !enabled -> Color(0xFF555555)
        pressed -> Color(0xFFB0FF8C)
        else -> Color(0xFF1EBE3C)
    }
    // A 28dp corner radius on a 56dp height rounds the ends fully into a pill.
    val buttonShape = RoundedCornerShape(28.dp)
    // clip comes before background so the fill follows the pill shape. pointerInput comes before
    // padding, so the full box, padding included, takes the press, while the padding only insets
    // the text.
    Box(
        modifier = modifier
            .height(56.dp)
            .clip(buttonShape)
            .background(bgFill)
            .border(2.dp, borderColor, buttonShape)
            .pointerInput(enabled) {
                // When disabled no detector runs; the grey colours above then show the state.
                if (!enabled) return@pointerInput
                detectTapGestures(
                    onPress = {
                        pressed = true
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        val released = tryAwaitRelease()
                        pressed = false
                        if (released) currentOnClick()
                    }
                )
            }
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Copies the ambient text style and only adds 3sp letter spacing; the other arguments
        // override colour, size, weight and font.
        Text(label, color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Normal,
             fontFamily = FontFamily.SansSerif, style = LocalTextStyle.current.copy(letterSpacing = 3.sp))
    }
}
