/*
 * Holds the app's design tokens: a dark olive palette, gold and steel metal ramps, gradient
 * brushes built from those ramps, and text styles. The gold and steel ramps are ordered brightest
 * to darkest, so brush functions can use them directly as gradient stops. The brush functions take
 * a pixel size because Compose gradients use absolute coordinates, so callers pass the drawn
 * element's size.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** ── Design tokens ─────────────────────────── */
object Theme {
    val ground = Color(0xFF14170F)
    val surface = Color(0xFF1B2015)
    val surfaceRaised = Color(0xFF232A1A)
    val bone = Color(0xFFE6E3D3)
    val boneDim = Color(0xFFA5A893)
    val odGreen = Color(0xFFA3B25C)
    val odGreenDeep = Color(0xFF5F6B2E)
    /**
     * Also serves as the middle stop of both goldGradient and goldRamp, so changing it recolors
     * the gold metal too.
     */
    val signalAmber = Color(0xFFD9A441)
    val alertRed = Color(0xFFDB6B4E)
    val line = Color(0xFF38402A)
    val hydroBlue = Color(0xFF6FB7E8)

    // Gold metal ramp.
    val goldLight = Color(0xFFF2DA8F)
    val goldDeep = Color(0xFF8A651C)
    /**
     * Brightest gold; it opens goldRamp and is the start stop of metalRim.
     */
    val goldHot = Color(0xFFFFF6D8)
    /** Top-lit gold face. */
    val goldGradient = Brush.verticalGradient(listOf(goldLight, signalAmber, goldDeep))
    /**
     * The dark end of goldRamp, which metalDome uses by default.
     */
    val goldShadow = Color(0xFF3A270B)      // drop shadow
    val steelShadow = Color(0xFF23231F)     // steel drop shadow

    // Steel ramp.
    val ironLight = Color(0xFFDCDCD4)
    val ironMid = Color(0xFF8E8E86)
    /**
     * Sits just above steelShadow, which ends steelDome.
     */
    val ironDeep = Color(0xFF4C4C46)

    /** Steel bead dome colors, brightest first. */
    val steelDome = listOf(Color.White, ironLight, ironMid, ironDeep, steelShadow)

    /** Gold dome colors, brightest first. */
    val goldRamp = listOf(goldHot, goldLight, signalAmber, goldDeep, goldShadow)

    /** Top-left-lit sphere gradient. */
    fun metalDome(sizePx: Float, tint: List<Color> = goldRamp): Brush = Brush.radialGradient(
        colors = tint,
        center = Offset(sizePx * 0.32f, sizePx * 0.24f),
        radius = sizePx * 0.82f,
    )

    /** Diagonal highlight ring gradient. */
    fun metalRim(sizePx: Float): Brush = Brush.linearGradient(
        listOf(goldHot, goldDeep.copy(alpha = 0.2f), Color.Black.copy(alpha = 0.55f)),
        start = Offset(0f, 0f),
        end = Offset(sizePx, sizePx),
    )

    /** Subtle horizontal bevel. */
    fun ribbonRound(widthPx: Float): Brush = Brush.horizontalGradient(
        0f to Color.Black.copy(alpha = 0.45f),
        0.32f to Color.Transparent,
        0.45f to Color.White.copy(alpha = 0.10f),
        0.62f to Color.Transparent,
        1f to Color.Black.copy(alpha = 0.50f),
        startX = 0f,
        endX = widthPx,
    )

    val cornerRadius = 12.dp
    val displayTracking = 0.09.sp    // display numerals
    val labelTracking = 0.16.sp      // labels and captions
    val sectionLabel = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = labelTracking)
    val caption = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = labelTracking)

    /**
     * For example, display(48) gives 48.sp Black-weight text with the 0.09.sp display tracking.
     */
    fun display(size: Int) = TextStyle(fontSize = size.sp, fontWeight = FontWeight.Black, letterSpacing = displayTracking)

    /**
     * The monospace family gives every digit the same width.
     */
    fun mono(size: Int) = TextStyle(fontSize = size.sp, fontWeight = FontWeight.ExtraBold, fontFamily = FontFamily.Monospace)
}
