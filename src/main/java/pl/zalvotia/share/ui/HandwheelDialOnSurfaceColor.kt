/*
 * Colour function that ignores the index and always returns HoloColors.onSurface.
 */
package pl.zalvotia.share.ui

import androidx.compose.ui.graphics.Color

private object HandwheelDialOnSurfaceColor : (Int) -> Color {
    override fun invoke(index: Int) = HoloColors.onSurface
}
