package com.melmelor.militarymuscle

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.ProgramService
import com.melmelor.militarymuscle.core.StreakEngine
import kotlin.math.min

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
    // Assumes settings are already loaded when this tab is shown. The !! throws if they are null,
    // and nothing below checks again.
    val settings = store.settings!!

    val day = program.day(dayIndex)
    val streak = store.streak()
    val week = program.weekContaining(dayIndex)
    val rank = store.rank
    val doneToday = day != null && store.isComplete(day.index)
    // Rounded share of the 28 campaign days. For example, 7 days gives 25% and 10 days gives 35.7,
    // shown as 36%. Math.round on a Double returns a Long, so the result is narrowed to Int.
    val pctCampaign = Math.round(store.daysCompleted * 100.0 / 28).toInt()
    // This is the first unearned medal in store order. It is null once every medal is earned, and
    // then the next-medal card at the bottom is not drawn.
    val nextEarnable = store.medals.firstOrNull { !it.earned }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        // The banner sits above everything else so a failed write is seen before any progress
        // figures, which may not have been saved.
        if (store.saveFailed) {
            MMCard(Modifier.fillMaxWidth().padding(bottom = 12.dp), fill = Theme.alertRed.copy(alpha = 0.85f), border = Theme.alertRed) {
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
                RankInsignia(stripes = rank.stripes, hasStar = rank.hasStar, size = 30.dp)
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
            StreakFlame(streak.count, streak.state, Modifier.clickableIf(true) { onOpenStreakSheet() })
        }

        Spacer(Modifier.height(16.dp))

        // Campaign progress
        MMCard(
            Modifier.fillMaxWidth().clickableIf(true) { onGoToDay() },
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // If no week contains dayIndex, the label falls back to "WEEK 1" with an empty
                    // theme.
                    SectionLabel("WEEK ${week?.index ?: 1} · ${week?.theme?.uppercase() ?: ""}", modifier = Modifier.weight(1f))
                    Text("$pctCampaign%", color = Theme.signalAmber, style = Theme.mono(15))
                }
                Spacer(Modifier.height(6.dp))
                // The clamp keeps the label at "DAY 28 / 28" for any index past 28. %02d pads
                // single digits, so 5 shows as "05".
                Text(
                    "DAY %02d / 28".format(min(dayIndex, 28)),
                    color = Theme.bone, style = Theme.display(36), maxLines = 1,
                )
                Spacer(Modifier.height(8.dp))
                // thin progress bar
                Box(
                    Modifier.fillMaxWidth().height(6.dp)
                        .clip(androidx.compose.foundation.shape.RoundedCornerShape(3.dp))
                        .background(Theme.surfaceRaised),
                ) {
                    // The division is done in Float. Integer division would give 0 until all 28
                    // days were done. For example, 14 completed days fills half the bar.
                    Box(
                        Modifier.fillMaxWidth(store.daysCompleted / 28.0f)
                            .fillMaxHeight()
                            .clip(androidx.compose.foundation.shape.RoundedCornerShape(3.dp))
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
                    // This relies on a completion record existing for day.index whenever doneToday
                    // is true. first throws NoSuchElementException if none matches.
                    val c = store.completions.first { it.dayIndex == day.index }
                    Text(
                        "${c.doneCount} done · ${c.skippedCount} skipped · streak ${streak.count}",
                        color = Theme.boneDim, style = Theme.mono(13),
                    )
                }
            }
            // Tomorrow preview
            val tomorrow = program.day(day.index + 1)
            // The preview is skipped when program.day has nothing for the next index.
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
                    // The divider is drawn only between rows, never after the last section.
                    if (idx < day.sections.size - 1) Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
                }
            }
            Spacer(Modifier.height(12.dp))
            // The estimate depends on the chosen tier, so it changes when settings.tier changes.
            SectionLabel("TOTAL ≈ ${service.estimatedMinutes(day, settings.tier)} MINUTES", Theme.boneDim, Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            PrimaryButton("START MISSION") { onStartMission(day) }
        }

        Spacer(Modifier.height(16.dp))

        // Stat row
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // A paused streak is shown dimmed instead of amber, matching the PAUSED message in
            // salute.
            listOf(
                Triple(streak.count.toString(), "STREAK", if (streak.state == StreakEngine.State.PAUSED) Theme.boneDim else Theme.signalAmber),
                Triple("${store.daysCompleted}/28", "DAYS DONE", Theme.odGreen),
                Triple("${store.consistency(dayIndex)}%", "CONSISTENCY", Theme.bone),
            ).forEach { (value, label, valColor) ->
                var cardModifier: Modifier = Modifier.weight(1f)
                // The cards are matched by label text, so only the STREAK card opens the streak
                // sheet. Renaming that label silently removes the tap.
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
                    MedalCoin(id = medal.id, size = 46.dp, earned = false)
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
 * Check order decides the message. A finished campaign wins, then a logged day, then the first-day
 * text, then PAUSED before ACTIVE_SHIELDED. For example, completing day 1 shows "Mission 01
 * logged." rather than the first-mission line. Mission numbers come from dayIndex, not day.index.
 */
private fun salute(day: Day?, dayIndex: Int, doneToday: Boolean, streak: StreakEngine.Info, daysCompleted: Int): String {
    if (day == null) return "Campaign complete. The record stands."
    if (doneToday) return "Mission ${"%02d".format(dayIndex)} logged. Same time tomorrow."
    if (daysCompleted == 0) return "First mission of the campaign. Let's go."
    if (streak.state == StreakEngine.State.PAUSED) return "You missed a day. Pick it back up — the streak resumes, it never resets."
    if (streak.state == StreakEngine.State.ACTIVE_SHIELDED) return "Shield used. Streak holds. Don't spend another."
    return "Mission ${"%02d".format(dayIndex)} is waiting."
}
