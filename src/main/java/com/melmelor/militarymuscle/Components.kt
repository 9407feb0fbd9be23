/*
 * Shared Jetpack Compose building blocks: a bordered card, two full-width buttons, a section label
 * and several hand-drawn insignia (chevrons, star, flame, medal coin, mission stamp), plus a clock
 * formatter. The drawing helpers are DrawScope extensions that scale every coordinate to the
 * current draw size, so each composable only sizes a Box and calls them from drawBehind. Colours,
 * corner radii, brushes and text styles all come from Theme. Apart from the interaction source
 * remembered in clickableIf, the composables keep no state.
 */
package com.melmelor.militarymuscle

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

import com.melmelor.militarymuscle.core.StreakEngine

/**
 * Rounded container whose surface, border colour and border width can be overridden per call.
 */
@Composable
fun MMCard(
    modifier: Modifier = Modifier,
    surface: Color = Theme.surface,
    line: Color = Theme.line,
    borderWidth: Dp = 1.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clipping comes before background so the fill takes the rounded shape, and the border reuses
    // the same shape so its outline lines up with the clipped edge.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Theme.cornerRadius))
            .background(surface)
            .border(BorderStroke(borderWidth, line), RoundedCornerShape(Theme.cornerRadius)),
        content = content,
    )
}

@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // When disabled, the button keeps its size but the green drops to 45% alpha and clickableIf
    // attaches no click handler.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (enabled) Theme.odGreen else Theme.odGreen.copy(alpha = 0.45f))
            .clickableIf(enabled, onClick)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Theme.ground, style = Theme.sectionLabel)
    }
}

@Composable
fun GhostButton(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Theme.odGreen,
    onClick: () -> Unit,
) {
    // Outline-only button that is always clickable; the label and border share the single color
    // parameter.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(BorderStroke(1.dp, color), RoundedCornerShape(10.dp))
            .clickableIf(true, onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = color, style = Theme.sectionLabel)
    }
}

/**
 * Returns the receiver unchanged when disabled; when enabled, it adds a click handler with
 * indication set to null, so no press ripple or highlight is drawn.
 */
@Composable
fun Modifier.clickableIf(enabled: Boolean, onClick: () -> Unit): Modifier =
    if (enabled) {
        // The clickable overload that takes an indication also requires an interaction source, so
        // one is remembered here.
        val interaction = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
        clickable(interactionSource = interaction, indication = null, onClick = onClick)
    } else this

@Composable
fun SectionLabel(text: String, color: Color = Theme.boneDim, modifier: Modifier = Modifier) {
    // Thin wrapper that applies the shared section label style, with boneDim as the default
    // colour.
    Text(text, modifier = modifier, color = color, style = Theme.sectionLabel)
}

/** Brushed-steel chevron stripes, each over a dark, slightly lowered copy. */
fun DrawScope.chevronStripes(count: Int, strokeWidth: Float, brush: Brush) {
    // Splits the height into count equal rows, and each chevron rises 90% of its row. For example,
    // height 100 and count 2 give rowH 50 and h 45: row 0 runs from y 45 up to an apex at 0, and
    // row 1 runs from 95 up to 50.
    val rowH = size.height / count
    val h = rowH * 0.9f
    for (i in 0 until count) {
        val top = i * rowH
        val y0 = top + h
        val path = Path().apply {
            moveTo(0f, y0)
            lineTo(size.width / 2f, y0 - h)
            lineTo(size.width, y0)
        }
        // The shadow copy sits 0.35 stroke widths lower. It is drawn first so the steel stroke
        // covers all of it except the lower edge.
        val drop = 0.35f * strokeWidth
        val shadow = Path().apply {
            moveTo(0f, y0 + drop)
            lineTo(size.width / 2f, y0 - h + drop)
            lineTo(size.width, y0 + drop)
        }
        drawPath(
            shadow,
            color = Color.Black.copy(alpha = 0.55f),
            style = Stroke(width = strokeWidth),
        )
        drawPath(path, brush, style = Stroke(width = strokeWidth))
    }
}

/**
 * Military rank: polished-steel chevrons (by [rank]) optionally topped
 * with a small star.
 */
@Composable
fun RankInsignia(
    rank: Int,
    filled: Boolean,
    iconSize: Dp,
    modifier: Modifier = Modifier,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Height grows by 0.28 × iconSize per rank, so rank 3 at 40dp gives 33.6dp. The stroke
        // width is 14% of that total height, so the stripes thicken as the rank goes up.
        Box(
            Modifier
                .width(iconSize)
                .height(iconSize * 0.28f * rank)
                .drawBehind { chevronStripes(rank, size.height * 0.14f, Theme.metalDome(size.width)) },
        )
        // The star box, 40% of the icon size, appears below the chevrons only when filled is true.
        if (filled) {
            Box(
                Modifier
                    .padding(top = iconSize * 0.1f)
                    .size(iconSize * 0.4f)
                    .drawBehind {
                        // A 70%-black star shifted down by 5% of the box height sits under the
                        // steel star to act as its drop shadow.
                        drawStar(Color.Black.copy(alpha = 0.7f), size.height * 0.05f) // drop
                        drawStar(Theme.metalDome(size.width))
                    },
            )
        }
    }
}

/**
 * Convenience overload that wraps a flat colour in a SolidColor brush.
 */
fun DrawScope.drawStar(color: Color, yOffset: Float) = drawStar(SolidColor(color), yOffset)

/**
 * Traces ten vertices 36° apart, starting straight up at −90°, and alternates between the outer
 * radius and an inner radius of 0.42 × outer. In a 40×40 box the outer radius is 20 and the inner
 * is 8.4, so the first point is (20, 0) at the top centre. yOffset moves only the centre
 * vertically.
 */
fun DrawScope.drawStar(brush: Brush, yOffset: Float = 0f) {
    val cx = size.width / 2f
    val cy = size.height / 2f + yOffset
    val outer = size.minDimension / 2f
    val inner = outer * 0.42f
    val path = Path()
    for (i in 0 until 10) {
        val r = if (i % 2 == 0) outer else inner
        val a = (-Math.PI / 2 + i * Math.PI / 5).toFloat()
        val x = cx + r * cos(a)
        val y = cy + r * sin(a)
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path, brush)
}

/**
 * The mission-complete artifact: brushed-steel silhouette chevrons above a
 * tilted mission stamp.
 * [scale] multiplies every dimension;
 * [color] tints the stamp.
 */
@Composable
fun MissionStamp(
    mission: Int,
    count: Int,
    scale: Float = 1f,
    color: Color = Theme.odGreen,
    modifier: Modifier = Modifier,
) {
    // The chevron block is 74dp wide and 15dp tall per stripe, and every size is multiplied by
    // scale.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Steel silhouette chevrons above the stamp.
        Box(
            Modifier
                .width(74.dp * scale)
                .height(15.dp * count * scale)
                .drawBehind {
                    chevronStripes(count, size.height * 0.16f, Theme.metalDome(size.width))
                },
        )
        Spacer(Modifier.height(12.dp * scale))
        // rotate affects only drawing, so the stamp still takes its unrotated layout space. Inside
        // it, the outer 3dp border, a 5dp gap and an inner 1dp border at 65% alpha form the double
        // rule.
        Box(Modifier.rotate(-4f), contentAlignment = Alignment.TopStart) {
            // Victory stamp: double-ruled rectangle rotated -4°.
            Column(
                Modifier
                    .border(3.dp * scale, color, RoundedCornerShape(4.dp * scale))
                    .padding(5.dp * scale)
                    .border(1.dp * scale, color.copy(alpha = 0.65f), RoundedCornerShape(2.dp * scale))
                    .padding(horizontal = 21.dp * scale, vertical = 8.dp * scale),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // %02d pads to at least two digits, so mission 7 prints "MISSION 07" and 123
                // prints "MISSION 123".
                Text(
                    "MISSION %02d".format(mission),
                    color = color,
                    fontSize = (12 * scale).sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = Theme.labelTracking,
                )
                // The display size is truncated to an Int, so scale 0.5 gives 17.
                Text(
                    "COMPLETE",
                    color = color,
                    style = Theme.display((34 * scale).toInt()),
                )
                Spacer(Modifier.height(4.dp * scale))
                // A 96dp by 1.5dp rule in the stamp colour separates the title from the footer
                // line.
                Box(Modifier.width(96.dp * scale).height(1.5.dp * scale).background(color))
                Spacer(Modifier.height(3.dp * scale))
                Text(
                    "DISCIPLINE 28",
                    color = color,
                    fontSize = (8 * scale).sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (3 * scale).sp,
                )
            }
        }
    }
}

@Composable
fun StreakFlame(
    streak: Int,
    state: StreakEngine.State,
    modifier: Modifier = Modifier,
    iconSize: Dp = 18.dp,
) {
    // The flame and the streak number share one colour: boneDim when PAUSED, signalAmber for every
    // other state.
    val flameColor = if (state == StreakEngine.State.PAUSED) Theme.boneDim else Theme.signalAmber
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // BottomEnd alignment places the optional shield pip in the lower-right corner over the
        // flame.
        Box(Modifier.size(iconSize), contentAlignment = Alignment.BottomEnd) {
            Box(
                Modifier
                    .fillMaxSize()
                    .drawBehind { drawFlame(SolidColor(flameColor)) },
            )
            // The green pip is drawn only in ACTIVE_SHIELDED.
            if (state == StreakEngine.State.ACTIVE_SHIELDED) {
                // Green shield pip while the streak is shielded.
                Box(
                    Modifier
                        .size(iconSize * 0.34f)
                        .clip(CircleShape)
                        .background(Theme.odGreen),
                )
            }
        }
        Spacer(Modifier.width(4.dp))
        Text(
            "$streak",
            color = flameColor,
            style = Theme.mono(18),
        )
    }
}

/**
 * The outline is a closed chain of cubic curves in fractions of the box. It starts at the tip
 * (0.56w, 0), bulges right to 0.9w, reaches the base at h, returns up the left side to 0.08w,
 * flicks to an inner tongue near (0.28w, 0.2h), dips to (0.5w, 0.34h) and ends back at the tip.
 */
fun DrawScope.drawFlame(brush: Brush) {
    val w = size.width
    val h = size.height
    val path = Path().apply {
        moveTo(w * 0.56f, 0f)
        cubicTo(w * 0.62f, h * 0.24f, w * 0.9f, h * 0.34f, w * 0.9f, h * 0.62f)
        cubicTo(w * 0.9f, h * 0.86f, w * 0.72f, h * 1.0f, w * 0.48f, h * 1.0f)
        cubicTo(w * 0.24f, h * 1.0f, w * 0.08f, h * 0.86f, w * 0.08f, h * 0.62f)
        cubicTo(w * 0.08f, h * 0.44f, w * 0.2f, h * 0.34f, w * 0.28f, h * 0.2f)
        cubicTo(w * 0.32f, h * 0.42f, w * 0.44f, h * 0.44f, w * 0.5f, h * 0.34f)
        cubicTo(w * 0.55f, h * 0.24f, w * 0.52f, h * 0.12f, w * 0.56f, 0f)
        close()
    }
    drawPath(path, brush)
}

/**
 * Converts to grey with 0.299/0.587/0.114 luma weights and keeps the alpha unchanged, so pure
 * opaque red becomes an opaque grey of 0.299.
 */
private fun desaturate(c: Color): Color {
    val g = c.red * 0.299f + c.green * 0.587f + c.blue * 0.114f
    return Color(g, g, g, c.alpha)
}

/**
 * The medal artifact, drawn in pure Compose.
 * Ribbon bars + metal coin + suspension bar, shaped per [MedalDesigns].
 * Locked coins render in steel with a faded ribbon at 92% opacity.
 */
@Composable
fun MedalCoin(
    medalId: String,
    diameter: Dp,
    earned: Boolean,
    modifier: Modifier = Modifier,
) {
    // d supplies the ribbon bars, coin shape and glyph used below.
    val d = MedalDesigns.forId(medalId)
    // Locked medals fade the whole column to 92% alpha. Inside it, ribbon colours and metal
    // brushes switch separately on earned.
    Column(
        modifier.width(diameter).alpha(if (earned) 1f else 0.92f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Ribbon of battle: weighted service-colour bars.
        Box(
            Modifier
                .width(diameter * 0.66f)
                .height(diameter * 0.42f)
                .drawBehind {
                    // Each bar width is its weight divided by the weight total. For example,
                    // weights 1, 2 and 1 on a 66px ribbon give bars of 16.5, 33 and 16.5px.
                    val total = d.ribbon.sumOf { it.first.toDouble() }.toFloat()
                    var x = 0f
                    d.ribbon.forEach { (weight, color) ->
                        val w = size.width * (weight / total)
                        // Each bar is drawn 1px wider than its share and the next bar paints over
                        // the extra, so no seam shows between bars.
                        drawRect(
                            color = if (earned) color else color.copy(alpha = 0.45f),
                            topLeft = Offset(x, 0f),
                            size = Size(w + 1f, size.height),
                        )
                        // x advances by the unpadded width, so the bars still end exactly at the
                        // ribbon's right edge.
                        x += w
                    }
                    // Silk sheen, then a rounded dome on top.
                    drawRect(
                        Brush.verticalGradient(
                            listOf(Color.White.copy(alpha = 0.22f), Color.Transparent),
                            startY = 0f,
                            endY = size.height * 0.5f,
                        ),
                    )
                    drawRect(Theme.ribbonRound(size.width))
                },
        )
        // Suspension bar: a steel bar with a shadow edge below.
        Box(
            Modifier
                .width(diameter * 0.72f)
                .height(diameter * 0.09f)
                .clip(RoundedCornerShape(2.dp))
                .drawBehind {
                    // Drop edge first, then the lit bar on top so its
                    // lower band reads shadowed.
                    drawRect(
                        color = if (earned) Theme.goldShadow else Theme.steelShadow,
                        topLeft = Offset(0f, size.height * 0.3f),
                    )
                    // The lit bar covers the top 82%, and the shadow rect spans from 30% to the
                    // bottom, so only the lowest 18% shows the shadow colour.
                    drawRect(
                        brush = if (earned) Theme.metalDome(size.width) else Theme.metalDome(size.width, Theme.steelDome),
                        size = Size(size.width, size.height * 0.82f),
                    )
                    // The rim brush is laid over the whole bar at half opacity.
                    drawRect(brush = Theme.metalRim(size.width), alpha = 0.5f)
                },
        )
        // The coin itself.
        Box(
            Modifier
                .padding(top = diameter * 0.02f)
                .width(diameter * 0.72f)
                .height(diameter * 0.8f)
                .drawBehind {
                    // The dome brush is sized from the smaller side so the gradient fits the coin
                    // shape. Earned medals use the default brush; locked medals use steelDome.
                    val dome = if (earned) Theme.metalDome(size.minDimension) else Theme.metalDome(size.minDimension, Theme.steelDome)
                    // The design's shape draws into this scope with a face brush, an inner colour,
                    // a rim and a vertical edge gradient. The edge runs deep to shadow in gold
                    // when earned and in iron/steel when locked.
                    d.shape.draw(
                        scope = this,
                        brush = dome,
                        inner = Theme.ground,
                        rim = Theme.metalRim(size.minDimension),
                        edge = Brush.verticalGradient(
                            listOf(if (earned) Theme.goldDeep else Theme.ironDeep, if (earned) Theme.goldShadow else Theme.steelShadow),
                        ),
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            // Glyph centred on the coin.
            Text(
                d.glyph,
                color = if (earned) Theme.goldLight else Color.Gray,
                textAlign = TextAlign.Center,
                style = Theme.display((diameter.value * 0.2f).toInt()),
            )
        }
    }
}

/**
 * Clamps negative input to 0 and formats as minutes:seconds with no hour field, so 125 gives
 * "2:05", −3 gives "0:00" and 3600 gives "60:00".
 */
fun formatClock(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    return "%d:%02d".format(s / 60, s % 60)
}
