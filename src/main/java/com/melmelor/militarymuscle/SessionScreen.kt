/*
 * Runs one day's workout as a Compose screen. It flattens the day's sections into numbered slots
 * and walks the user through them one drill at a time, recording each as done or skipped in a
 * state map keyed by slot id. After each result, resolve picks the next unresolved slot and either
 * opens it at once or parks it in pendingSlot while a LaunchedEffect counts down a rest or water
 * break. Completing the mission writes the outcomes to the store and then chains the overlays:
 * summary, then medals, then promotion. Each of these returns early, so it owns the screen.
 */
package com.melmelor.militarymuscle

import androidx.activity.compose.BackHandler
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.ExerciseType
import com.melmelor.militarymuscle.core.ItemOutcome
import com.melmelor.militarymuscle.core.ItemResult
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.Rank
import com.melmelor.militarymuscle.core.SectionKind
import kotlinx.coroutines.delay
import java.time.LocalDate

@Composable
fun SessionScreen(
    day: Day,
    program: Program,
    store: ProgressStore,
    voice: SergeantVoice,
    weekLabel: String,
    onFinished: () -> Unit,
) {
    // tier picks per-tier targets and rest lengths everywhere below. settings must be set before
    // this screen is shown, because a null throws here.
    val tier = store.settings!!.tier

    // Sequential slot model: every slot has a unique id used as the results key.
    val slots = remember(day) {
        val list = mutableListOf<Slot>()
        // ids run across all sections, while item indices restart at 0 in each one. For example,
        // sections of 3 and 4 items give ids 0..6 and indices 0..2, then 0..3.
        var id = 0
        day.sections.forEach { section ->
            section.items.forEachIndexed { i, item ->
                list.add(Slot(id++, section.kind, i, item))
            }
        }
        // The list is rebuilt only when day changes, so slot ids stay stable across
        // recompositions.
        list
    }
    // A missing key means the slot is unresolved, so results.size is the count of resolved slots.
    val results = remember { mutableStateMapOf<Int, ItemResult>() }
    // This is recomputed on each recomposition as the first slot in order without a result. It is
    // null once every slot is resolved, and it drives both the checklist highlight and the initial
    // auto-open.
    val unresolved = slots.firstOrNull { results[it.id] == null }

    var openDrillSlot by remember { mutableStateOf<Slot?>(null) }
    var restRemaining by remember { mutableStateOf<Int?>(null) }
    var waterRemaining by remember { mutableStateOf<Int?>(null) }
    var missionComplete by remember { mutableStateOf(false) }
    var medalsEarned by remember { mutableStateOf<List<Medal>>(emptyList()) }
    var medalStep by remember { mutableStateOf(false) }
    var promotion by remember { mutableStateOf<Rank?>(null) }
    var abortOpen by remember { mutableStateOf(false) }
    var pendingSlot by remember { mutableStateOf<Slot?>(null) }
    var interstitialKind by remember { mutableStateOf(Interstitial.NONE) } // 0 none, 1 rest, 2 water
    var skipInterstitial by remember { mutableStateOf(false) }

    // A missing rest map, or a tier absent from it, gives 0, and 0 disables rest breaks entirely.
    val restSeconds = day.rest?.get(tier) ?: 0

    // Auto-open the first unresolved drill after a short beat on entry.
    LaunchedEffect(Unit) {
        // The drill opens only if nothing was opened during the delay, so a quick tap by the user
        // is not overridden.
        delay(500)
        if (openDrillSlot == null) openDrillSlot = unresolved
    }

    fun resolve(slot: Slot, result: ItemResult) {
        results[slot.id] = result
        openDrillSlot = null
        // The search restarts from the first slot. When none is left, no break or drill follows
        // and the checklist shows with COMPLETE MISSION enabled.
        val next = slots.firstOrNull { results[it.id] == null } ?: return // last slot done
        // A water break happens only on the step from a MAIN slot to a FINISHER slot. It takes
        // precedence over rest even when restSeconds is positive.
        val water = slot.section == SectionKind.MAIN &&
            next.section == SectionKind.FINISHER
        interstitialKind = when {
            water -> Interstitial.WATER
            restSeconds > 0 -> Interstitial.REST
            else -> Interstitial.NONE
        }
        // With no break, the next drill opens directly. Otherwise setting pendingSlot starts the
        // countdown effect below.
        if (interstitialKind == Interstitial.NONE) {
            openDrillSlot = next
        } else {
            pendingSlot = next
        }
    }

    // Rest/Water countdown ticker; lands the next drill when it ends.
    LaunchedEffect(pendingSlot?.id, interstitialKind) {
        // This is keyed on the pending id and the break kind, so it relaunches when either
        // changes. The reset at the end relaunches it too, and then this null check exits at once.
        val next = pendingSlot ?: return@LaunchedEffect
        when (interstitialKind) {
            Interstitial.REST -> {
                // Rest waits a second before the announcement, then ticks once per second. With 45
                // seconds the overlay shows 45, 44 and so on down to 0, and then disappears.
                delay(1000)
                voice.play(listOf("rest", "next-up", "name-${next.item.exercise}"))
                var s = restSeconds
                restRemaining = s
                // The skip flag is polled once per tick, so a skip lands up to a second after the
                // tap.
                while (s > 0 && !skipInterstitial) {
                    delay(1000); s--; restRemaining = s
                }
                restRemaining = null
                // The voice is stopped only on a skip, cutting off an announcement that is still
                // playing.
                if (skipInterstitial) voice.stop()
            }
            Interstitial.WATER -> {
                voice.play(listOf("water-break", "breathe-guide"))
                // The water break lasts 30 seconds whatever the tier.
                var s = 30
                waterRemaining = s
                while (s > 0 && !skipInterstitial) {
                    delay(1000); s--; waterRemaining = s
                }
                waterRemaining = null
                if (skipInterstitial) voice.stop()
            }
            else -> return@LaunchedEffect
        }
        // The drill opens before the keys are cleared. Resetting skipInterstitial keeps the next
        // break from ending at once.
        openDrillSlot = next
        pendingSlot = null
        interstitialKind = Interstitial.NONE
        skipInterstitial = false
    }

    fun completeMission() {
        // The flag is set only at the end of this function, so a second call after a finished
        // award does nothing.
        if (missionComplete) return // guard against double-award
        // Earned medal ids and the rank are snapshotted before store.complete, so anything new can
        // be found by difference afterwards.
        val medalsBefore = store.medals.filter { it.earned }.map { it.id }.toSet()
        val rankBefore = store.rank
        // Only resolved slots become outcomes, carrying their section and per-section index rather
        // than the global id.
        store.complete(
            day.index,
            slots.mapNotNull { s ->
                results[s.id]?.let { ItemOutcome(s.section, s.itemIndex, it) }
            },
            LocalDate.now(),
        )
        medalsEarned = store.medals.filter { it.earned && it.id !in medalsBefore }
        promotion = store.rank.takeIf { it != rankBefore }
        voice.play(if (day.index == 28) "campaign-complete" else "mission-complete")
        missionComplete = true
    }

    // ---- Overlays (each consumes the screen) ----
    if (abortOpen) {
        // While the abandon dialog is open, back only closes it. Confirming records a demerit and
        // leaves the session.
        BackHandler { abortOpen = false }
        AbandonOverlay(
            dayIndex = day.index,
            streakCount = store.streak().count,
            onConfirm = {
                store.addDemerit()
                voice.play("abandon-roast")
                abortOpen = false
                onFinished()
            },
            onKeepGoing = { abortOpen = false },
        )
        return
    }
    if (missionComplete) {
        // The empty handler swallows back, so the user has to step through the post-mission chain.
        BackHandler {}
        // The second-to-last argument is 10 per done drill plus 20. For example, 6 done and 2
        // skipped gives 80, because skipped drills add nothing.
        MissionCompleteOverlay(
            day,
            weekLabel,
            store.streak().count,
            store.rank.stripes,
            program,
            results,
            slots.map { it.section to it.id },
            results.count { it.value == ItemResult.DONE } * 10 + 20,
            {
                // The next step is medals if any are new, otherwise the promotion overlay if the
                // rank changed, otherwise the session ends. Clearing missionComplete lets that
                // next branch render.
                missionComplete = false
                when {
                    medalsEarned.isNotEmpty() -> { voice.play("medal-earned"); medalStep = true }
                    promotion != null -> voice.play("promotion")
                    else -> onFinished()
                }
            },
        )
        return
    }
    if (medalStep) {
        BackHandler {}
        MedalAwardOverlay(
            medals = medalsEarned,
            onFinished = {
                medalStep = false
                if (promotion != null) voice.play("promotion") else onFinished()
            },
        )
        return
    }
    // Promotion is the last link. Dismissing it clears the rank and ends the session.
    promotion?.let { rank ->
        RankUpOverlay(rank = rank, onFinished = { promotion = null; onFinished() })
        return
    }

    val drillSlot = openDrillSlot
    if (drillSlot != null) {
        // The drill number comes from the global slot id, so it counts across sections. A tier
        // missing from the targets gives 0.
        DrillScreen(
            drillNumber = drillSlot.id + 1,
            total = slots.size,
            exerciseKey = drillSlot.item.exercise,
            exercise = program.exercises[drillSlot.item.exercise],
            target = drillSlot.item.targets[tier] ?: 0,
            voice = voice,
            onDone = { resolve(drillSlot, ItemResult.DONE) },
            onSkip = { resolve(drillSlot, ItemResult.SKIPPED) },
            onStandDown = {
                store.addDemerit()
                voice.play("stand-down")
                openDrillSlot = null
            },
            onClose = { openDrillSlot = null },
        )
        return
    }

    // ---- Mission sequence (checklist + mission-complete commitment) ----
    BackHandler { abortOpen = true }
    // This is the checklist view. Back here asks for confirmation before abandoning.
    Column(Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "✕",
                color = Theme.boneDim,
                fontSize = 20.sp,
                modifier = Modifier
                    .clickableIf(true) { abortOpen = true }
                    .padding(4.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text("${day.title.uppercase()} · ${day.focus.uppercase()}", color = Theme.bone, style = Theme.sectionLabel)
        }
        Spacer(Modifier.height(12.dp))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            MMCard(Modifier.fillMaxWidth()) {
                slots.forEachIndexed { i, slot ->
                    val result = results[slot.id]
                    // Only the current row is clickable. Later rows show a lock, and resolved rows
                    // cannot be reopened.
                    val isCurrent = unresolved?.id == slot.id
                    val ex = program.exercises[slot.item.exercise]
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(if (isCurrent) Theme.surfaceRaised else Theme.surface)
                            .clickableIf(isCurrent) { openDrillSlot = slot }
                            .padding(horizontal = 12.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val mark = when (result) {
                            ItemResult.DONE -> "✓"
                            ItemResult.SKIPPED -> "–"
                            null -> if (isCurrent) "▸" else "🔒"
                        }
                        val markColor = when (result) {
                            ItemResult.DONE -> Theme.odGreen
                            ItemResult.SKIPPED -> Theme.boneDim
                            null -> if (isCurrent) Theme.signalAmber else Theme.boneDim
                        }
                        Text(mark, color = markColor, fontSize = 13.sp, modifier = Modifier.width(22.dp))
                        Text(
                            ex?.name ?: slot.item.exercise,
                            color = if (result == ItemResult.SKIPPED) Theme.boneDim else Theme.bone,
                            fontSize = 15.sp,
                            modifier = Modifier.weight(1f),
                        )
                        // The unit follows the exercise type, and an exercise missing from program
                        // falls through to seconds.
                        val target = slot.item.targets[tier] ?: 0
                        Text(
                            if (result == ItemResult.SKIPPED) "skipped"
                            else if (ex?.type == ExerciseType.REPS) "$target reps" else "$target sec",
                            color = if (isCurrent) Theme.signalAmber else Theme.boneDim,
                            style = Theme.mono(12),
                        )
                    }
                    // A divider goes between rows but not after the last one.
                    if (i < slots.size - 1) Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "The mission runs itself — every drill flows into the next.",
                color = Theme.boneDim,
                fontSize = 12.sp,
            )
        }
        SectionLabel("${results.size} OF ${slots.size} RESOLVED")
        Spacer(Modifier.height(10.dp))
        // The button is enabled only when every slot has a result.
        PrimaryButton(
            "COMPLETE MISSION",
            enabled = results.size == slots.size,
            onClick = ::completeMission,
        )
    }

    // The break overlays are drawn after the Column so they cover the checklist. pendingSlot still
    // holds the upcoming drill during the countdown.
    restRemaining?.let { s ->
        RestOverlay(remaining = s, program = program, next = pendingSlot,
            onSkip = { skipInterstitial = true })
    }
    waterRemaining?.let { s ->
        WaterOverlay(remaining = s, onBack = { skipInterstitial = true })
    }
}

/**
 * Shows the rest countdown and the next exercise's name. The name is blank when the exercise is
 * not in program, and skipping only sets the flag that the ticker polls.
 */
@Composable
private fun RestOverlay(remaining: Int, program: Program, next: Slot?, onSkip: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(Theme.ground.copy(alpha = 0.97f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("REST", color = Theme.bone, style = Theme.display(30))
        Spacer(Modifier.height(12.dp))
        Text(formatClock(remaining), color = Theme.signalAmber, style = Theme.mono(52))
        next?.let {
            Spacer(Modifier.height(18.dp))
            SectionLabel("NEXT UP")
            Text(
                program.exercises[it.item.exercise]?.name?.uppercase().orEmpty(),
                color = Theme.odGreen,
                style = Theme.display(20),
            )
        }
        Spacer(Modifier.height(28.dp))
        GhostButton("SKIP REST", onClick = onSkip, modifier = Modifier.padding(horizontal = 60.dp))
    }
}

/**
 * Shows the water countdown over a breathing animation. The back button ends the break early
 * through the same skip flag.
 */
@Composable
private fun WaterOverlay(remaining: Int, onBack: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(Theme.ground.copy(alpha = 0.97f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BreathingRing()
        Spacer(Modifier.height(16.dp))
        Text("WATER BREAK", color = Theme.bone, style = Theme.display(30))
        Spacer(Modifier.height(10.dp))
        Text(formatClock(remaining), color = Theme.signalAmber, style = Theme.mono(52))
        Spacer(Modifier.height(12.dp))
        Text(
            "Hydrate. Breathe with the ring — in as it grows, out as it settles.",
            color = Theme.boneDim,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 40.dp),
        )
        Spacer(Modifier.height(24.dp))
        GhostButton("BACK TO WORK", onClick = onBack, modifier = Modifier.padding(horizontal = 60.dp))
    }
}

@Composable
private fun BreathingRing() {
    val transition = rememberInfiniteTransition(label = "breath")
    // The scale runs from 0.5 to 1.0 over 4 seconds and back, so one full breath takes 8 seconds.
    // The ring grows from 65dp to 130dp.
    val scale by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(4000), RepeatMode.Reverse),
        label = "scale",
    )
    // The fixed 130dp outer box keeps the layout from shifting as the ring resizes.
    Box(Modifier.size(130.dp), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .size(130.dp * scale)
                .clip(CircleShape)
                .background(Theme.hydroBlue.copy(alpha = 0.28f)),
        )
        Text("💧", fontSize = 30.sp)
    }
}
