/*
 * Full-screen Compose overlays for finishing a day, explaining the streak, inspecting a medal,
 * awarding new medals, a promotion, and abandoning a mission. Each paints Theme.ground over the
 * whole screen inside the system bars and reports back only through its callbacks.
 * MissionComplete, MedalDetail, MedalAward and RankUp make their whole column tappable through
 * clickableIf(true, …) to close or advance. StreakDetail and MedalDetail also route system back to
 * onDismiss. The only state held here is MedalAwardOverlay's remembered position in its medal
 * list; everything else is derived from the arguments on each recomposition.
 */
package com.melmelor.militarymuscle

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.ItemResult
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.Rank
import com.melmelor.militarymuscle.core.RankEngine
import com.melmelor.militarymuscle.core.SectionKind
import com.melmelor.militarymuscle.core.StreakEngine

// ─────────────────────────────────────────────────────────────────────────────
// MISSION COMPLETE — the payoff for finishing a day.
// Shows the day, the streak at this moment, what was done, and a clean-sweep
// line if nothing was skipped. Tap anywhere to dismiss.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun MissionCompleteOverlay(
    day: Day,
    weekLabel: String,
    streakCount: Int,
    stripes: Int,
    program: Program,
    outcomes: Map<Int, ItemResult>,
    slots: List<Pair<SectionKind, Int>>,
    cp: Int,
    onDismiss: () -> Unit,
) {
    // Builds one row per section of the day: the section's kind, its done and skipped counts, and
    // the number of slots with that kind.
    val sections = day.sections
    // Summarise each section's slots: done vs skipped.
    val sectionRows = sections.map { section ->
        val mine = slots.filter { it.first == section.kind }.map { it.second }
        // Slots with no entry in outcomes count as neither done nor skipped, so done + skipped can
        // be less than the slot total.
        val done = mine.count { outcomes[it] == ItemResult.DONE }
        val skipped = mine.count { outcomes[it] == ItemResult.SKIPPED }
        // Example: slots [(A,0),(A,1),(B,2)] with outcomes {0: DONE, 1: SKIPPED} give A → (1 to 1,
        // 2) and B → (0 to 0, 1).
        Triple(section.kind, done to skipped, mine.size)
    }
    // Totals are summed from the per-section rows, so slots whose kind matches no section of the
    // day are left out.
    val totalDone = sectionRows.sumOf { it.second.first }
    val totalSkipped = sectionRows.sumOf { it.second.second }

    Column(
        Modifier
            .fillMaxSize()
            .background(Theme.ground)
            .systemBarsPadding()
            .clickableIf(true, onDismiss)
            .padding(20.dp)
    ) {
        // Header: week label + streak, right side.
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                SectionLabel(weekLabel, Theme.odGreen)
                Spacer(Modifier.height(4.dp))
                // %02d pads the index to two digits, so day 3 reads "DAY 03 / 28"; the 28 is fixed
                // text.
                Text("DAY %02d / 28".format(day.index), style = Theme.display(40), color = Theme.bone)
            }
            // The streak count is shown as a bare number in the top-right corner.
            Text(streakCount.toString(), style = Theme.mono(18), color = Theme.signalAmber)
        }
        Spacer(Modifier.height(14.dp))

        // The field certificate.
        MMCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier.fillMaxWidth().padding(vertical = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The stamp takes the day index as the mission number, plus the stripe count
                // passed in by the caller.
                MissionStamp(mission = day.index, count = stripes)
                Spacer(Modifier.height(14.dp))
                // The closing quote depends only on totalSkipped: zero skips gives the clean-sweep
                // line, even when some slots have no outcome at all.
                Text(
                    if (totalSkipped == 0) "“Clean sweep. Same time tomorrow, recruit.”"
                    else "“Discipline holds. Same time tomorrow, recruit.”",
                    fontSize = 13.sp, color = Theme.boneDim, textAlign = TextAlign.Center,
                )
            }
        }
        Spacer(Modifier.height(14.dp))

        // Per-section breakdown.
        MMCard(Modifier.fillMaxWidth()) {
            sectionRows.forEachIndexed { index, row ->
                val (kind, donePair, total) = row
                val (done, skipped) = donePair
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(kind.displayName, fontSize = 15.sp, color = Theme.bone, modifier = Modifier.weight(1f))
                    // Example: 2 done, 1 skipped, 3 total gives "2 / 3 · 1 skipped" in amber. With
                    // no skips it reads "2 / 3 done" in green, even if not every slot is done.
                    val status = if (skipped > 0) "$done / $total · $skipped skipped" else "$done / $total done"
                    val col = if (skipped > 0) Theme.signalAmber else Theme.odGreen
                    Text(status, style = Theme.mono(12), color = col)
                }
                // A divider goes between rows only, never after the last one.
                if (index < sectionRows.size - 1) {
                    Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // Footer tally, for example "5 DONE · 1 SKIPPED · +12 CP", where cp is passed in as
        // already computed.
        SectionLabel("$totalDone DONE · $totalSkipped SKIPPED · +$cp CP")

        // A weighted spacer takes the leftover height and pushes the dismiss hint to the bottom
        // edge.
        Spacer(Modifier.weight(1f))
        SectionLabel("TAP ANYWHERE TO DISMISS")
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// STREAK DETAIL — explains the flame in plain language. No jargon: says what
// the count means, the current state, the weekly shield, and that nothing is
// ever lost permanently.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun StreakDetailOverlay(info: StreakEngine.Info, bestRun: Int, onDismiss: () -> Unit) {
    // Only the PAUSED state counts as paused here. ACTIVE and ACTIVE_SHIELDED both draw as a
    // running streak.
    val paused = info.state == StreakEngine.State.PAUSED
    // No streak has ever been started.
    val fresh = info.count == 0 && bestRun == 0
    // Amber is used only when the streak is running. A paused or never-started streak gets the dim
    // colour.
    val stateColor = if (!paused && !fresh) Theme.signalAmber else Theme.boneDim

    // Flame pulse.
    val t = rememberInfiniteTransition(label = "flame")
    // The scale swings from 0.96 to 1.05 over 1500 ms and back again, giving a slow pulse that
    // drives the flame box's graphicsLayer.
    val s by t.animateFloat(0.96f, 1.05f, infiniteRepeatable(tween(1500, easing = LinearEasing), RepeatMode.Reverse), label = "pulse")
    // System back closes this overlay; apart from back, only the CLOSE button does, because taps
    // on the content are not hooked up.
    BackHandler(onBack = onDismiss)

    Column(
        Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(12.dp))
        Box(
            Modifier.size(120.dp).graphicsLayer { scaleX = s; scaleY = s },
            contentAlignment = Alignment.BottomEnd
        ) {
            // The flame is drawn behind a box that fills the 120 dp frame. It uses a hot
            // gold-to-red gradient while running and a grey bone-to-line gradient otherwise.
            Box(Modifier.fillMaxSize().drawBehind {
                drawFlame(if (!paused && !fresh)
                    Brush.verticalGradient(listOf(Theme.goldHot, Theme.signalAmber, Theme.alertRed))
                else Brush.verticalGradient(listOf(Theme.boneDim, Theme.line)))
            })
            // A green dot sits in the bottom-end corner only when the shield has been spent,
            // matching the "SHIELD SPENT" label.
            if (info.state == StreakEngine.State.ACTIVE_SHIELDED) {
                Box(Modifier.size(34.dp).clip(CircleShape).background(Theme.odGreen))
            }
        }
        Spacer(Modifier.height(18.dp))
        // Order matters: fresh is checked first, so zero count with zero best reads "NO STREAK
        // YET" whatever the state is. Any state besides ACTIVE and ACTIVE_SHIELDED falls through
        // to PAUSED.
        val stateWord = when {
            fresh -> "NO STREAK YET"
            info.state == StreakEngine.State.ACTIVE -> "STREAK ACTIVE"
            info.state == StreakEngine.State.ACTIVE_SHIELDED -> "SHIELD SPENT · STREAK HOLDS"
            else -> "STREAK PAUSED"
        }
        SectionLabel(stateWord, stateColor)
        Spacer(Modifier.height(6.dp))
        // A count of 1 reads "1 DAY"; every other count, including 0, uses "DAYS".
        Text(
            if (info.count == 1) "1 DAY" else "${info.count} DAYS",
            style = Theme.display(38), color = Theme.bone,
        )
        Spacer(Modifier.height(6.dp))
        // The best-run line uses the same singular and plural rule as the count above.
        SectionLabel("BEST RUN · $bestRun ${if (bestRun == 1) "DAY" else "DAYS"}")

        Spacer(Modifier.height(16.dp))
        // The branches follow the same order as stateWord so the headline and explanation always
        // agree. The paused text quotes info.count as the resume point.
        val explanation = when {
            fresh ->
                "Finish your first mission and the count starts. After that it only ever pauses."
            info.state == StreakEngine.State.ACTIVE ->
                "Running clean. Show up tomorrow and it grows."
            info.state == StreakEngine.State.ACTIVE_SHIELDED ->
                "You missed a day and the weekly shield absorbed it. Another miss this week will pause the streak — it still won't reset."
            else ->
                "Paused, not lost. Finish any mission and it resumes from ${info.count}."
        }
        Text(explanation, fontSize = 15.sp, color = Theme.boneDim, textAlign = TextAlign.Center)

        Spacer(Modifier.height(22.dp))
        // Weekly shield status
        MMCard(Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(44.dp).clip(CircleShape).background(Theme.odGreenDeep),
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Filled.Shield, null, tint = Theme.odGreen, modifier = Modifier.size(24.dp)) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("Weekly shield", color = Theme.bone, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Forgives one missed day per 7-day stretch — automatic, no popup, used only if zero days were missed that week.",
                        color = Theme.boneDim, fontSize = 12.sp,
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The rules card takes its whole body from the shared streakRules block instead of laying
        // it out here.
        MMCard(Modifier.fillMaxWidth(), content = ComposableBlocks.OverlaysKt.streakRules)
        Spacer(Modifier.height(16.dp))
        // The copy at 80% alpha sits one step dimmer than the explanation text above.
        Text("Catching up is allowed. Quitting is not.", color = Theme.boneDim.copy(alpha = 0.8f), fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        GhostButton("CLOSE", onClick = onDismiss)
        Spacer(Modifier.height(20.dp))
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// MEDAL DETAIL — full-screen close-up of one coin with a slow 3D turn so you
// can read the whole design. Tap anywhere (or close) to dismiss.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun MedalDetailOverlay(medal: Medal, onDismiss: () -> Unit) {
    val turn = rememberInfiniteTransition(label = "medal-spin")
    // The angle runs from 0 to 360 over 7000 ms and restarts, so the coin spins one way without
    // stopping. At 45° cos is about 0.71 and the front shows; at 120° it is −0.5 and the back
    // shows.
    val angle by turn.animateFloat(0f, 360f, infiniteRepeatable(tween(7000, easing = LinearEasing)), label = "angle")
    // Show the front while it faces us (within 90°), otherwise the back —
    // so it reads as a real coin turning, not a flat rotation.
    val showFront = kotlin.math.cos(Math.toRadians(angle.toDouble())) >= 0

    // System back dismisses, as does a tap anywhere on the column.
    BackHandler(onBack = onDismiss)

    Column(
        Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding()
            .clickableIf(true, onDismiss)
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.weight(1f))
        // Scaling cameraDistance by density keeps the perspective similar across screen densities;
        // a small distance would stretch the coin as it turns.
        Box(
            Modifier.graphicsLayer { rotationY = angle; cameraDistance = 16f * density },
            contentAlignment = Alignment.Center
        ) {
            // Both faces draw the same MedalCoin, so the back half of the turn shows the same
            // design rather than a distinct reverse side.
            if (showFront) {
                MedalCoin(medal.id, diameter = 170.dp, earned = medal.earned)
            } else {
                // Counter-rotate so mirrored text/emblem still read correctly.
                Box(Modifier.graphicsLayer { rotationY = 180f }) {
                    MedalCoin(medal.id, diameter = 170.dp, earned = medal.earned)
                }
            }
        }
        Spacer(Modifier.weight(1f))

        // The label and its colour both follow medal.earned: amber "EARNED" or dim "LOCKED".
        SectionLabel(if (medal.earned) "EARNED" else "LOCKED", if (medal.earned) Theme.signalAmber else Theme.boneDim)
        Spacer(Modifier.height(8.dp))
        Text(medal.name, style = Theme.display(30), color = Theme.bone, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(medal.detail, fontSize = 15.sp, color = Theme.boneDim, textAlign = TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        Text(
            if (medal.earned) "In the case for good. Nothing takes it back."
            else "Locked until the requirement above is met — no shortcuts, no purchases.",
            fontSize = 13.sp, color = Theme.boneDim.copy(alpha = 0.8f), textAlign = TextAlign.Center
        )
        // Weighted spacers above the coin, above the text and here split the spare height, keeping
        // the coin and text centred with CLOSE at the bottom.
        Spacer(Modifier.weight(1f))
        GhostButton("CLOSE", onClick = onDismiss)
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// MEDAL AWARD — pinning a medal on your chest. Steps through several at once.
// Uses MedalCoin, the same asset the detail popup uses.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun MedalAwardOverlay(medals: List<Medal>, onFinished: () -> Unit) {
    // Position in the medal list, remembered across recompositions. It is not keyed to the list,
    // so a new list passed in keeps the old position.
    var index by remember { mutableStateOf(0) }
    // An empty list, or an index past the end, returns before drawing anything, and onFinished is
    // not called from here.
    val medal = medals.getOrNull(index) ?: return

    Column(
        Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding()
            .clickableIf(true) {
                // Each tap steps to the next medal, and a tap on the last one calls onFinished.
                // With three medals, two taps reach index 2 and the third tap finishes.
                if (index < medals.size - 1) index++ else onFinished()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The coin is drawn as earned whatever medal.earned holds, since this overlay presents
        // newly awarded medals.
        MedalCoin(medal.id, diameter = 150.dp, earned = true)
        Spacer(Modifier.height(20.dp))
        SectionLabel("MEDAL EARNED")
        Spacer(Modifier.height(8.dp))
        Text(medal.name, style = Theme.display(30), color = Theme.bone, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text(medal.detail, fontSize = 13.sp, color = Theme.boneDim)
        Spacer(Modifier.height(22.dp))
        // The hint changes on the last medal so the user knows the next tap leaves the ceremony.
        SectionLabel(
            if (index < medals.size - 1) "TAP FOR NEXT MEDAL" else "TAP TO CONTINUE",
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// RANK-UP CEREMONY
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun RankUpOverlay(rank: Rank, onFinished: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding()
            .clickableIf(true, onFinished),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The insignia is drawn from the rank's stripe count, with the star shown filled when the
        // rank has one.
        RankInsignia(rank = rank.stripes, filled = rank.hasStar, iconSize = 130.dp)
        Spacer(Modifier.height(22.dp))
        SectionLabel("PROMOTED", Theme.signalAmber)
        Spacer(Modifier.height(8.dp))
        Text(
            rank.title,
            style = Theme.display(34),
            color = Theme.bone,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(10.dp))
        // A null result from RankEngine.next is treated as the top rank. Otherwise the next title
        // and its required mission count are shown.
        val next = RankEngine.next(rank)
        Text(
            if (next == null) "Top of the ladder. Nowhere left to climb — only to hold."
            else "Next: ${next.title} at ${next.daysRequired} missions.",
            fontSize = 13.sp,
            color = Theme.boneDim,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(22.dp))
        SectionLabel("TAP TO CONTINUE")
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// ABANDON MISSION
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun AbandonOverlay(
    dayIndex: Int,
    streakCount: Int,
    onConfirm: () -> Unit,
    onKeepGoing: () -> Unit,
) {
    // The layout is a full-width red banner followed by a weighted body holding the cards and
    // buttons.
    Column(Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding()) {
        Column(
            Modifier.fillMaxWidth().background(Theme.alertRed).padding(vertical = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("DISHONOURABLE", style = Theme.display(24), color = Theme.ground)
            Text("DISCHARGE", style = Theme.display(42), color = Theme.ground)
            Spacer(Modifier.height(6.dp))
            // The −5 is display text only. This composable changes no points and only calls
            // onConfirm or onKeepGoing.
            SectionLabel("−5 COMMENDATION POINTS", Theme.ground)
        }

        Column(Modifier.weight(1f).padding(24.dp)) {
            // Warning message, outlined in red.
            MMCard(Modifier.fillMaxWidth(), line = Theme.alertRed, borderWidth = 2.dp) {
                Text(
                    "You are walking off today's mission. Nothing is lost for good — tomorrow is still yours.",
                    color = Theme.bone, fontSize = 15.sp, modifier = Modifier.padding(16.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            MMCard(Modifier.fillMaxWidth(), content = ComposableBlocks.OverlaysKt.sergeantQuote)
            Spacer(Modifier.height(16.dp))
            MMCard(Modifier.fillMaxWidth()) {
                // There are three fixed label, value and colour rows, and the index < 2 check
                // relies on that count to put dividers only between rows.
                listOf(
                    Triple("COMMENDATION POINTS", "−5", Theme.alertRed),
                    Triple("STREAK", if (streakCount > 0) "PAUSED — not lost" else "not started", Theme.signalAmber),
                    Triple("TOMORROW", "Mission %02d still stands".format(dayIndex), Theme.odGreen),
                ).forEachIndexed { index, (label, value, color) ->
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
                        SectionLabel(label, modifier = Modifier.weight(1f))
                        Text(value, color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    if (index < 2) Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
                }
            }
            Spacer(Modifier.weight(1f))
            // The primary button confirms the abandon. Keep going is offered only as tappable text
            // below it, and this overlay does not handle system back.
            PrimaryButton("BACK TO BASE", onClick = onConfirm)
            Spacer(Modifier.height(10.dp))
            Text(
                "KEEP GOING — prove him wrong",
                modifier = Modifier.fillMaxWidth().clickableIf(true, onKeepGoing),
                color = Theme.boneDim, fontSize = 13.sp, textAlign = TextAlign.Center
            )
        }
    }
}
