package pl.zalvotia.share.ui

import androidx.compose.ui.graphics.Color

/** The dark panel palette of the screens. */
object HoloColors {
    val background = Color(0xFF121417)
    val onSurface = Color(0xFFE3E8EF)
    val onSurfaceMuted = Color(0xFF8C97A6)
    val accent = Color(0xFF1EBE3C)
}
