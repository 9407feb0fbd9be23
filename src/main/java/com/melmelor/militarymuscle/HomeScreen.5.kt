package com.melmelor.militarymuscle

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Medal

// ── RECORD (profile) TAB ───────────────────────────────────────────────────

@Composable
private fun RecordTab(
    store: ProgressStore,
    period: Int,
    onMedalClick: (Medal) -> Unit,
    onStreakClick: () -> Unit,
) {
    // This throws if settings is null, so settings must be loaded before this tab is shown.
    val settings = store.settings!!
    val rank = store.rank
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        // Rank block + commendation points
        Row(verticalAlignment = Alignment.CenterVertically) {
            RankInsignia(stripes = rank.stripes, star = rank.hasStar, size = 46.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text("${rank.prefix} ${settings.name}", color = Theme.bone, style = Theme.display(22))
                SectionLabel("${rank.title} · ${settings.tier.displayName}")
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("${store.commendationPoints}", color = Theme.signalAmber, style = Theme.mono(22))
                SectionLabel("CP")
            }
        }
        Spacer(Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            listOf(
                "${store.streak().count}" to "STREAK",
                "${store.daysCompleted}/28" to "DAYS DONE",
                "${store.consistency(period)}%" to "CONSISTENCY",
            ).forEach { (v, l) ->
                var cardModifier = Modifier.weight(1f)
                // Only the STREAK card is clickable. The match is on the label text, so renaming
                // that label also drops the click.
                if (l == "STREAK") cardModifier = cardModifier.clickableIf(true) { onStreakClick() }
                MMCard(cardModifier) {
                    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(v, color = Theme.odGreen, style = Theme.mono(20))
                        Spacer(Modifier.height(4.dp))
                        SectionLabel(l)
                    }
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        SectionLabel("MEDAL CASE")
        Spacer(Modifier.height(10.dp))
        // Medals start face-down and flip over in a row-major wave shortly after the case opens.
        var revealed by remember { mutableStateOf(false) }
        // Keyed on Unit, so this runs once while the tab stays composed. The animations first
        // compose at 180° and then animate to 0° when revealed turns true.
        LaunchedEffect(Unit) {
            kotlinx.coroutines.delay(250)
            revealed = true
        }
        store.medals.chunked(3).forEachIndexed { rowIdx, row ->
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                row.forEachIndexed { colIdx, medal ->
                    val target = if (revealed) 0f else 180f
                    // The start delay follows the row-major index (rowIdx * 3 + colIdx), 70 ms per
                    // medal, so the wave runs left to right and then down. For example, row 1,
                    // column 2 is index 5, so it waits 350 ms and finishes its 550 ms flip 900 ms
                    // after the reveal.
                    val spec: AnimationSpec<Float> = tween(550, (rowIdx * 3 + colIdx) * 70)
                    val rot by animateFloatAsState(target, label = "coin-flip", animationSpec = spec)
                    MMCard(
                        Modifier.weight(1f).clickableIf(true) { onMedalClick(medal) },
                        color = if (medal.earned) Theme.surfaceRaised else Theme.surface,
                        borderColor = if (medal.earned) Theme.signalAmber.copy(alpha = 0.5f) else Theme.line,
                    ) {
                        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            MedalCoin(medal.id, 52.dp, medal.earned, Modifier.graphicsLayer {
                                rotationY = rot
                                // Camera distance is scaled by density so the flip's perspective
                                // looks the same across screen densities.
                                cameraDistance = 16f * density
                            })
                            Spacer(Modifier.height(6.dp))
                            Text(
                                medal.name,
                                color = if (medal.earned) Theme.bone else Theme.boneDim,
                                fontSize = 9.sp,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                            )
                        }
                    }
                }
                // Pads a short last row with weighted spacers so its cards keep the same width as
                // full rows. With 7 medals, the last row holds 1 card and 2 spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
