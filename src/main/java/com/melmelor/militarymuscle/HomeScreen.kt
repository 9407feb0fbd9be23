/*
 * Draws the app's main screen: three tabs (today, campaign, record) over a bottom tab bar, plus
 * full-screen overlays for a running session, a medal's details or the streak details. HomeScreen
 * holds all the selection state, and the tabs never navigate on their own. Instead they call back
 * into HomeScreen, which sets selectedTab, selectedDay, selectedMedal or showStreak, and the next
 * composition shows the matching overlay or tab. Every figure is read fresh from ProgressStore and
 * ProgramService on each composition, and today's day index comes from the stored start date.
 * Without settings HomeScreen draws nothing, and the tabs read settings with !!, relying on that
 * early return.
 */
package com.melmelor.militarymuscle

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.DayState
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.ProgramService
import com.melmelor.militarymuscle.core.StreakEngine
import com.melmelor.militarymuscle.core.Tier
import java.time.LocalDate
import kotlin.math.min

/**
 * Shows at most one thing per composition, checked in this order: a selected day's session, then a
 * selected medal, then the streak sheet, and only if none is open, the tabs with the bottom bar.
 * An open overlay hides the tab bar, so the overlay's own dismiss callback is the only way back.
 */
@Composable
fun HomeScreen(
    program: Program,
    service: ProgramService,
    store: ProgressStore,
    voice: SergeantVoice,
) {
    // The four remember calls sit before every early return, so their slots stay in place and keep
    // their values while an overlay or a missing settings object cuts the composition short.
    val selectedTab = remember { mutableStateOf(0) } // 0 today · 1 campaign · 2 your record
    val selectedDay: MutableState<Day?> = remember { mutableStateOf(null) }
    val selectedMedal: MutableState<Medal?> = remember { mutableStateOf(null) }
    val showStreak = remember { mutableStateOf(false) }

    // With no settings yet, nothing is composed at all; the tabs below rely on this when they use
    // settings!!.
    val settings = store.settings ?: return
    // The voice coach follows the setting as soon as the Service Record changes it.
    LaunchedEffect(settings.voiceCoach) { voice.isEnabled = settings.voiceCoach }
    // Read on each composition, so crossing midnight moves the current day on the next
    // recomposition.
    val today = LocalDate.now()
    // This index drives the campaign grid and the record consistency figure even after the
    // campaign is done.
    val currentDayIndex = service.currentDayIndex(today, settings.startLocalDate)
    // Once the campaign is complete, TodayTab gets an index past the last day and shows CAMPAIGN
    // COMPLETE; the other tabs keep the current day.
    val todayIndex = if (service.isCampaignComplete(today, settings.startLocalDate, store.completions)) program.allDays.size + 1 else currentDayIndex

    // Root-level modal overlays.
    selectedDay.value?.let { day ->
        val week = program.weekContaining(day.index)
        // Falls back to an empty label when the day's index is in no week.
        val weekLabel = week?.let { "WEEK ${it.index} · ${it.theme.uppercase()}" } ?: ""
        // SessionScreen replaces the whole screen; onFinished clears selectedDay so the next
        // composition returns to the tabs.
        SessionScreen(
            day = day,
            program = program,
            store = store,
            voice = voice,
            weekLabel = weekLabel,
            onFinished = { selectedDay.value = null },
        )
        return
    }
    // A medal overlay is only reached when no session is open, because the session branch returns
    // first.
    selectedMedal.value?.let { medal ->
        MedalDetailOverlay(medal = medal, onDismiss = { selectedMedal.value = null })
        return
    }
    if (showStreak.value) {
        // Streak info and the best run are recomputed each time the sheet is composed, from the
        // stored completions' dates.
        val info = store.streak()
        val best = StreakEngine.bestStreak(store.completions.map { it.localDate })
        StreakDetailOverlay(info = info, bestRun = best, onDismiss = { showStreak.value = false })
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Theme.ground)
            .systemBarsPadding(),
    ) {
        // weight(1f) gives the tab content all the height left after the bottom bar.
        Box(modifier = Modifier.weight(1f)) {
            // Any tab value other than 0 or 1 falls through to the record tab.
            when (selectedTab.value) {
                // Tapping the progress card here switches to the campaign tab; starting a mission
                // sets selectedDay, which opens the session overlay.
                0 -> TodayTab(
                    program = program,
                    service = service,
                    store = store,
                    dayIndex = todayIndex,
                    onGoToDay = { selectedTab.value = 1 },
                    onOpenMedal = { selectedMedal.value = it },
                    onOpenStreakSheet = { showStreak.value = true },
                    onStartMission = { selectedDay.value = it },
                )
                1 -> CampaignTab(
                    program = program,
                    store = store,
                    currentIndex = currentDayIndex,
                    onDayStart = { selectedDay.value = it },
                )
                else -> RecordTab(
                    store = store,
                    period = currentDayIndex,
                    onMedalClick = { selectedMedal.value = it },
                    onStreakClick = { showStreak.value = true },
                )
            }
        }
        // Passes the tab index back unchanged, so the order of labels in BottomTabs must match the
        // when branches above.
        BottomTabs(selectedIndex = selectedTab.value, onSelect = { selectedTab.value = it })
    }
}

// Bottom tab bar: one clickable label per tab, the selected one highlighted.
@Composable
private fun BottomTabs(selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The position in this list is the index handed to onSelect, so the order must stay 0 today, 1
    // campaign, 2 record.
    val tabs = listOf("TODAY", "CAMPAIGN", "RECORD")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Theme.surface)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // Only the text colour marks the selected tab; each label keeps the same padding and click
        // area.
        tabs.forEachIndexed { i, label ->
            Text(
                text = label,
                style = Theme.sectionLabel,
                color = if (i == selectedIndex) Theme.odGreen else Theme.boneDim,
                modifier = Modifier.clickableIf(true) { onSelect(i) }.padding(8.dp),
            )
        }
    }
}

/**
 * Builds the today view: a save-failure banner, the header, campaign progress, one of three
 * mission cards, the stat row and the next medal to earn. dayIndex may lie past the last day once
 * the campaign is complete, and most of the layout depends on whether a day exists for it.
 */
@Composable
private fun TodayTab(
    program: Program,
    service: ProgramService,
    store: ProgressStore,
    dayIndex: Int,
    onGoToDay: () -> Unit,
    onOpenMedal: (Medal) -> Unit,
    onOpenStreakSheet: () -> Unit,
    onStartMission: (Day) -> Unit,
) {
    // Called only from HomeScreen, which has already returned when settings are null.
    val settings = store.settings!!

    // A null day here selects the CAMPAIGN COMPLETE card below.
    val day = program.day(dayIndex)
    val streak = store.streak()
    val week = program.weekContaining(dayIndex)
    val rank = store.rank
    // False when there is no day, so the completed-mission card is never chosen for a null day.
    val doneToday = day != null && store.isComplete(day.index)
    // Rounded to a whole percent against 28 days: for example 10 days gives 1000 / 28 = 35.7,
    // shown as 36%, and 7 days gives exactly 25%.
    val pctCampaign = Math.round(store.daysCompleted * 100.0 / 28).toInt()
    // The first unearned medal in store order; null once every medal is earned, which hides the
    // next-medal card.
    val nextEarnable = store.medals.firstOrNull { !it.earned }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        // Shown at the top of the tab while the store reports a failed save.
        if (store.saveFailed) {
            MMCard(Modifier.fillMaxWidth().padding(bottom = 12.dp), surface = Theme.alertRed.copy(alpha = 0.85f), line = Theme.alertRed) {
                Text(
                    "⚠ SAVE FAILED — progress wasn't written. Free up storage and try again.",
                    color = Theme.bone, fontSize = 13.sp, modifier = Modifier.padding(12.dp),
                )
            }
        }
        // Header: rank + nickname + streak flame
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(46.dp).clip(RoundedCornerShape(10.dp)).background(Theme.surface),
                contentAlignment = Alignment.Center,
            ) {
                RankInsignia(rank = rank.stripes, filled = rank.hasStar, iconSize = 30.dp)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "${rank.prefix} ${settings.name}",
                    color = Theme.bone, style = Theme.display(22), maxLines = 1,
                )
                Text(
                    salute(day, dayIndex, doneToday, streak, store.daysCompleted),
                    color = Theme.boneDim, fontSize = 13.sp, maxLines = 2,
                )
            }
            Spacer(Modifier.width(8.dp))
            // Tapping the flame opens the streak sheet through HomeScreen's showStreak flag.
            StreakFlame(streak.count, streak.state, Modifier.clickableIf(true) { onOpenStreakSheet() })
        }

        Spacer(Modifier.height(16.dp))

        // Campaign progress
        MMCard(
            Modifier.fillMaxWidth().clickableIf(true) { onGoToDay() },
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Without a matching week the label shows week 1 and an empty theme.
                    SectionLabel("WEEK ${week?.index ?: 1} · ${week?.theme?.uppercase() ?: ""}", modifier = Modifier.weight(1f))
                    Text("$pctCampaign%", color = Theme.signalAmber, style = Theme.mono(15))
                }
                Spacer(Modifier.height(6.dp))
                // Clamped to 28, so a past-the-end index after completion still reads DAY 28 / 28.
                Text(
                    "DAY %02d / 28".format(min(dayIndex, 28)),
                    color = Theme.bone, style = Theme.display(36), maxLines = 1,
                )
                Spacer(Modifier.height(8.dp))
                // thin progress bar
                Box(
                    Modifier.fillMaxWidth().height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Theme.surfaceRaised),
                ) {
                    // The fill fraction is days done over 28: for example 14 days fills half the
                    // bar.
                    Box(
                        Modifier.fillMaxWidth(store.daysCompleted / 28.0f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(3.dp))
                            .background(Theme.odGreen)
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // The mission card
        if (day == null) {
            MMCard(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(26.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("CAMPAIGN COMPLETE", color = Theme.signalAmber, style = Theme.display(20))
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "${store.daysCompleted} / 28 DAYS",
                        color = Theme.bone, style = Theme.mono(14),
                    )
                }
            }
        } else if (doneToday) {
            MMCard(Modifier.fillMaxWidth()) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth().padding(vertical = 26.dp)) {
                    MissionStamp(day.index, rank.stripes, 0.72f)
                    Spacer(Modifier.height(12.dp))
                    // Finds this day's completion record to show its done and skipped counts.
                    val c = store.completions.first { it.dayIndex == day.index }
                    Text(
                        "${c.doneCount} done · ${c.skippedCount} skipped · streak ${streak.count}",
                        color = Theme.boneDim, style = Theme.mono(13),
                    )
                }
            }
            // Tomorrow preview
            val tomorrow = program.day(day.index + 1)
            if (tomorrow != null) {
                Spacer(Modifier.height(10.dp))
                MMCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        SectionLabel("TOMORROW · MISSION ${"%02d".format(tomorrow.index)}")
                        Spacer(Modifier.height(4.dp))
                        Text(tomorrow.focus, color = Theme.bone, fontSize = 15.sp)
                    }
                }
            }
        } else {
            MMCard(Modifier.fillMaxWidth()) {
                // Lists each section with its drill count, one row per section.
                day.sections.forEachIndexed { idx, s ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 15.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(s.kind.displayName, Modifier.weight(1f), color = Theme.bone, fontSize = 15.sp, maxLines = 1)
                        Text(
                            "${s.items.size} ${if (s.items.size == 1) "drill" else "drills"}",
                            color = Theme.boneDim, style = Theme.mono(12),
                        )
                    }
                    // Dividers go between rows only: three sections get two dividers, after the
                    // first and second rows.
                    if (idx < day.sections.size - 1) Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
                }
            }
            Spacer(Modifier.height(12.dp))
            // The estimate depends on both the day and the current intensity tier, so changing the
            // tier in the record tab changes this figure.
            SectionLabel("TOTAL ≈ ${service.estimatedMinutes(day, settings.tier)} MINUTES", Theme.boneDim, Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            // Hands the day back to HomeScreen, which opens the session overlay.
            PrimaryButton("START MISSION") { onStartMission(day) }
        }

        Spacer(Modifier.height(16.dp))

        // Stat row
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Each triple is value, label and value colour; the streak value is dimmed while the
            // streak is PAUSED.
            listOf(
                Triple(streak.count.toString(), "STREAK", if (streak.state == StreakEngine.State.PAUSED) Theme.boneDim else Theme.signalAmber),
                Triple("${store.daysCompleted}/28", "DAYS DONE", Theme.odGreen),
                Triple("${store.consistency(dayIndex)}%", "CONSISTENCY", Theme.bone),
            ).forEach { (value, label, valColor) ->
                var cardModifier: Modifier = Modifier.weight(1f)
                // The streak card is picked by its label text, so renaming the label also removes
                // its tap action.
                if (label == "STREAK") cardModifier = cardModifier.clickableIf(true) { onOpenStreakSheet() }
                MMCard(cardModifier) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(value, color = valColor, style = Theme.mono(20), maxLines = 1)
                        Spacer(Modifier.height(4.dp))
                        SectionLabel(label)
                    }
                }
            }
        }
        nextEarnable?.let { medal ->
            Spacer(Modifier.height(12.dp))
            MMCard(Modifier.fillMaxWidth().clickableIf(true) { onOpenMedal(medal) }) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    MedalCoin(medalId = medal.id, diameter = 46.dp, earned = false)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        SectionLabel("NEXT MEDAL · ${medal.name}", color = Theme.signalAmber)
                        Spacer(Modifier.height(2.dp))
                        Text(medal.detail, color = Theme.boneDim, fontSize = 13.sp, maxLines = 2)
                    }
                }
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * The checks run in priority order, and the first match wins. For example, a PAUSED streak with
 * zero days completed still gets the first-mission line, because that check comes earlier. A
 * logged day also wins over any streak state.
 */
private fun salute(day: Day?, dayIndex: Int, doneToday: Boolean, streak: StreakEngine.Info, daysCompleted: Int): String {
    if (day == null) return "Campaign complete. The record stands."
    if (doneToday) return "Mission ${"%02d".format(dayIndex)} logged. Same time tomorrow."
    if (daysCompleted == 0) return "First mission of the campaign. Let's go."
    if (streak.state == StreakEngine.State.PAUSED) return "You missed a day. Pick it back up — the streak resumes, it never resets."
    if (streak.state == StreakEngine.State.ACTIVE_SHIELDED) return "Shield used. Streak holds. Don't spend another."
    return "Mission ${"%02d".format(dayIndex)} is waiting."
}

// The campaign tab: the campaign header, the overall progress bar, and one card per week
// with its days, where a day can be tapped to start when it is today or missed.

@Composable
private fun CampaignTab(
    program: Program,
    store: ProgressStore,
    currentIndex: Int,
    onDayStart: (Day) -> Unit,
) {
    // Composes the campaign view, recomputing every week's status and every day's state from the
    // store on each composition.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text("THE CAMPAIGN", style = Theme.display(26), color = Theme.bone)
                SectionLabel("DISCIPLINE 28", Theme.odGreen)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Same rounding as the today tab, so both tabs show the same percentage.
                Text("${Math.round(store.daysCompleted * 100.0 / 28)}%", style = Theme.mono(24), color = Theme.signalAmber)
                SectionLabel("COMPLETE")
            }
        }
        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(Theme.surface),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(store.daysCompleted / 28f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(4.dp))
                    .background(Theme.odGreen),
            )
        }
        Spacer(Modifier.height(14.dp))

        for (week in program.weeks) {
            val days = week.days
            // Checked before locked, so a finished week always reads COMPLETE.
            val allDone = days.all { store.isComplete(it.index) }
            // A week is locked when its first day is after the current day index; for example,
            // with current index 9, a week starting at day 15 is locked.
            val locked = days.first().index > currentIndex
            val status = when {
                allDone -> "COMPLETE"
                locked -> "LOCKED"
                else -> "IN PROGRESS"
            }
            val statusColor = when {
                allDone -> Theme.odGreen
                locked -> Theme.boneDim
                else -> Theme.signalAmber
            }
            // Only an in-progress week, neither all done nor locked, gets the raised surface and
            // amber outline.
            MMCard(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                surface = if (!allDone && !locked) Theme.surfaceRaised else Theme.surface,
                line = if (!allDone && !locked) Theme.signalAmber else Theme.line,
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        SectionLabel(
                            "WEEK ${week.index} · ${week.theme.uppercase()}",
                            if (locked) Theme.boneDim else Theme.bone,
                            modifier = Modifier.weight(1f),
                        )
                        SectionLabel(status, statusColor)
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        for (day in week.days) {
                            // The state of each day is judged against the current day index, not
                            // the past-the-end index used by the today tab.
                            val s = store.state(day.index, currentIndex)
                            // Only today's day or a missed day can be tapped; complete and other
                            // days ignore taps.
                            val tappable = s == DayState.TODAY || s == DayState.MISSED
                            val cellMod = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (s == DayState.COMPLETE) Theme.odGreenDeep else Theme.surface)
                            Box(
                                modifier = cellMod.clickableIf(tappable) { onDayStart(day) },
                                contentAlignment = Alignment.Center,
                            ) {
                                // Completed days show a tick in place of their number.
                                val label = if (s == DayState.COMPLETE) "✓" else "${day.index}"
                                Text(
                                    label,
                                    style = Theme.mono(12),
                                    color = when (s) {
                                        DayState.COMPLETE -> Theme.bone
                                        DayState.TODAY -> Theme.signalAmber
                                        DayState.MISSED -> Theme.alertRed
                                        else -> Theme.boneDim
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── RECORD (profile) TAB ───────────────────────────────────────────────────

@Composable
private fun RecordTab(
    store: ProgressStore,
    period: Int,
    onMedalClick: (Medal) -> Unit,
    onStreakClick: () -> Unit,
) {
    // Only composed from HomeScreen after the settings check, so the !! relies on that.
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
            RankInsignia(rank = rank.stripes, filled = rank.hasStar, iconSize = 46.dp)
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
            // Unlike the today tab's stat row, every value here is green and the streak is not
            // dimmed when paused.
            listOf(
                "${store.streak().count}" to "STREAK",
                "${store.daysCompleted}/28" to "DAYS DONE",
                "${store.consistency(period)}%" to "CONSISTENCY",
            ).forEach { (v, l) ->
                var cardModifier = Modifier.weight(1f)
                // As in the today tab, the streak card is found by its label string.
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
        // Keyed on Unit, so the reveal runs once each time this tab enters composition, and coins
        // flip again after switching tabs and back.
        LaunchedEffect(Unit) {
            kotlinx.coroutines.delay(250)
            revealed = true
        }
        // Medals are laid out three per row, in store order.
        store.medals.chunked(3).forEachIndexed { rowIdx, row ->
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                row.forEachIndexed { colIdx, medal ->
                    val target = if (revealed) 0f else 180f
                    // Each coin's start is delayed by its position in the grid times 70 ms: the
                    // second row's third coin is index 5, so it starts at 350 ms and turns for 550
                    // ms.
                    val spec: AnimationSpec<Float> = tween(550, (rowIdx * 3 + colIdx) * 70)
                    val rot by animateFloatAsState(target, label = "coin-flip", animationSpec = spec)
                    MMCard(
                        Modifier.weight(1f).clickableIf(true) { onMedalClick(medal) },
                        surface = if (medal.earned) Theme.surfaceRaised else Theme.surface,
                        line = if (medal.earned) Theme.signalAmber.copy(alpha = 0.5f) else Theme.line,
                    ) {
                        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Rotating around the Y axis from 180 to 0 degrees turns the coin
                            // face-up; the camera distance scales with density so the perspective
                            // looks the same across screens.
                            MedalCoin(medal.id, 52.dp, medal.earned, Modifier.graphicsLayer {
                                rotationY = rot
                                cameraDistance = 16f * density
                            })
                            Spacer(Modifier.height(6.dp))
                            Text(
                                medal.name,
                                color = if (medal.earned) Theme.bone else Theme.boneDim,
                                fontSize = 9.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
                // Fills a short last row with empty slots so its cards keep a third of the width:
                // a row of two gets one spacer.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }

        // Settings, as promised on the call-sign page: call sign, intensity and voice coach.
        Spacer(Modifier.height(8.dp))
        SectionLabel("CALL SIGN")
        Spacer(Modifier.height(10.dp))
        // Seeded from the stored name once and not re-keyed, so outside changes to the name do not
        // replace what is being typed.
        var callSign by remember { mutableStateOf(settings.name) }
        MMCard(Modifier.fillMaxWidth()) {
            // Every edit is uppercased as it is typed.
            BasicTextField(callSign, { callSign = it.uppercase() }, Modifier.fillMaxWidth().padding(14.dp),
                textStyle = TextStyle(color = Theme.bone, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                singleLine = true, cursorBrush = SolidColor(Theme.odGreen))
        }
        Spacer(Modifier.height(10.dp))
        // After saving, the field shows the name as the store kept it, or keeps the typed text if
        // settings are null.
        GhostButton("SAVE CALL SIGN") { store.setName(callSign); callSign = store.settings?.name ?: callSign }
        Spacer(Modifier.height(18.dp))
        SectionLabel("INTENSITY")
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // One card per tier; the card matching the stored tier is outlined green, and tapping
            // a card writes that tier to the store.
            Tier.entries.forEach { t ->
                val selected = t == settings.tier
                MMCard(
                    Modifier.weight(1f).clickableIf(true) { store.setTier(t) },
                    surface = if (selected) Theme.surfaceRaised else Theme.surface,
                    line = if (selected) Theme.odGreen else Theme.line,
                ) {
                    Text(t.displayName, Modifier.fillMaxWidth().padding(vertical = 14.dp), color = if (selected) Theme.odGreen else Theme.bone,
                        style = Theme.sectionLabel, textAlign = TextAlign.Center)
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        // Flips the stored flag; HomeScreen's effect keyed on voiceCoach then pushes the new value
        // to the voice.
        GhostButton(if (settings.voiceCoach) "VOICE COACH: ON" else "VOICE COACH: OFF") { store.setVoiceCoach(!settings.voiceCoach) }
    }
}

private fun recordTabFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setRecordTabFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setHomeScreenDay(state: MutableState<Day?>, value: Day?) {
    state.value = value
}

private fun setHomeScreenMedal(state: MutableState<Medal?>, value: Medal?) {
    state.value = value
}

private fun recordTabProgress(state: State<Float>): Float = state.value

// Re-invoke the screen and tab composables when their scope recomposes.
@Composable
private fun homeScreenWrapper1(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

@Composable
private fun homeScreenWrapper2(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

@Composable
private fun homeScreenWrapper3(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

@Composable
private fun homeScreenWrapper4(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

@Composable
private fun homeScreenWrapper5(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

@Composable
private fun bottomTabsWrapper(index: Int, onSelect: (Int) -> Unit) = BottomTabs(index, onSelect)

@Composable
private fun recordTabWrapper(store: ProgressStore, index: Int, onMedalSelected: (Medal) -> Unit, onAction: () -> Unit) =
    RecordTab(store, index, onMedalSelected, onAction)

@Composable
private fun campaignTabWrapper(program: Program, store: ProgressStore, index: Int, onDaySelected: (Day) -> Unit) =
    CampaignTab(program, store, index, onDaySelected)

@Composable
private fun todayTabWrapper(program: Program, service: ProgramService, store: ProgressStore, index: Int, onAction: () -> Unit, onMedalSelected: (Medal) -> Unit, onOpenAction: () -> Unit, onDaySelected: (Day) -> Unit) =
    TodayTab(program, service, store, index, onAction, onMedalSelected, onOpenAction, onDaySelected)
