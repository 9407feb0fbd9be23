/*
 * Draws one of five badge outlines into a Compose DrawScope, centred in the scope with a radius of
 * half its smaller side. draw gets the outline from path, which uses inline geometry, starPath or
 * polygon depending on the constant. It paints the layers in a fixed order so later ones cover
 * earlier ones: three enlarged translucent shadows, the optional edge shifted down, the body and
 * rim, a shine clipped to the outline, and a smaller copy of the outline as the inner disc.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import kotlin.math.cos
import kotlin.math.sin

enum class Pendant {
    STAR, CROSS, HEART, DISC, HEX;

    /** Draws the pendant shape with cast shadows, optional edge and rim, a shine highlight and an inner disc. */
    fun draw(scope: DrawScope, brush: Brush, inner: Color, rim: Brush? = null, edge: Brush? = null) {
        with(scope) {
            val cx = size.width / 2; val cy = size.height / 2
            val r = size.minDimension / 2
            val shape = path(cx, cy, r)

            // Stacked cast shadows, each pass slightly larger and lower.
            val rise = r * 0.13f
            val passes = 3
            // Counting down paints the largest, lowest shadow first. With i = 3 the copy is scaled
            // 1.036 and dropped 0.13r + 0.15r = 0.28r; with i = 1 it is scaled 1.012 and dropped
            // 0.18r.
            for (i in passes downTo 1) {
                val grow = 1f + i * 0.012f
                val drop = rise + r * 0.05f * i
                // Each translate is undone in finally, so a throw from drawPath cannot leave the
                // canvas shifted for the body and the layers after it.
                drawContext.transform.translate(top = drop)
                try { drawPath(path(cx, cy, r * grow), color = Color.Black.copy(alpha = 0.16f)) }
                finally { drawContext.transform.translate(top = -drop) }
            }

            // 0. Bottom edge, offset downward to give a 3-D coin thickness.
            edge?.let {
                drawContext.transform.translate(top = rise)
                try { drawPath(shape, brush = it) }
                finally { drawContext.transform.translate(top = -rise) }
            }

            // 1. Body fill and optional rim stroke
            drawPath(shape, brush = brush)
            // A stroke straddles the outline, so half of its 0.12r width lies outside the body
            // fill.
            rim?.let { drawPath(shape, brush = it, style = Stroke(width = r * 0.12f)) }

            // 2. Inset shine highlight
            clipPath(shape) {
                drawCircle(
                    Brush.radialGradient(listOf(Color.White.copy(0.5f), Color.Transparent),
                        center = Offset(cx - r * 0.2f, cy - r * 0.3f), radius = r * 0.62f),
                    radius = r, center = Offset(cx, cy))
            }

            // 3. Inner enamel disc + gold border ring
            val innerR = r * when (this@Pendant) { STAR -> 0.50f; CROSS -> 0.70f; HEART -> 0.78f; DISC -> 0.76f; HEX -> 0.76f }
            val ishape = path(cx, cy, innerR)
            drawPath(ishape, color = inner)
            drawPath(ishape, brush = Brush.linearGradient(
                listOf(Color.Black, Theme.goldLight.copy(alpha = 0.7f)),
                start = Offset(cx - r, cy - r), end = Offset(cx + r, cy + r)),
                style = Stroke(width = innerR * 0.13f))
        }
    }

    private fun path(cx: Float, cy: Float, r: Float): Path = when (this) {
        STAR -> starPath(cx, cy, r, r * 0.42f)
        CROSS -> Path().apply {
            val arm = r * 0.34f
            // Twelve corners trace a plus sign whose arms are 0.68r wide and reach r from the
            // centre in all four directions.
            moveTo(cx - arm, cy - r); lineTo(cx + arm, cy - r); lineTo(cx + arm, cy - arm)
            lineTo(cx + r, cy - arm); lineTo(cx + r, cy + arm); lineTo(cx + arm, cy + arm)
            lineTo(cx + arm, cy + r); lineTo(cx - arm, cy + r); lineTo(cx - arm, cy + arm)
            lineTo(cx - r, cy + arm); lineTo(cx - r, cy - arm); lineTo(cx - arm, cy - arm); close()
        }
        HEART -> Path().apply {
            moveTo(cx, cy + r * 0.85f)
            // Two mirrored cubics run from the tip 0.85r below the centre to the notch 0.32r above
            // it.
            cubicTo(cx - r * 1.25f, cy + r * 0.1f, cx - r * 0.72f, cy - r * 0.95f, cx, cy - r * 0.32f)
            cubicTo(cx + r * 0.72f, cy - r * 0.95f, cx + r * 1.25f, cy + r * 0.1f, cx, cy + r * 0.85f)
            close()
        }
        DISC -> Path().apply { addOval(Rect(cx - r, cy - r, cx + r, cy + r)) }
        HEX -> polygon(cx, cy, r, 6)
    }

    private fun starPath(cx: Float, cy: Float, outer: Float, inner: Float): Path {
        val p = Path()
        for (i in 0 until 10) {
            val rad = if (i % 2 == 0) outer else inner
            // Vertices step 36° apart from −90°, which is straight up on a y-down canvas. Even i
            // therefore lands on the outer points and odd i on the inner corners between them.
            val ang = (i * Math.PI / 5 - Math.PI / 2).toFloat()
            val x = cx + rad * cos(ang); val y = cy + rad * sin(ang)
            if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        return p.apply { close() }
    }

    private fun polygon(cx: Float, cy: Float, r: Float, sides: Int): Path {
        val p = Path()
        for (i in 0 until sides) {
            // Starting at −90° puts a vertex straight up; with six sides, the 60° steps also put
            // one straight down.
            val a = (i * 2 * Math.PI / sides - Math.PI / 2).toFloat()
            val x = cx + r * cos(a); val y = cy + r * sin(a)
            if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        return p.apply { close() }
    }
}
