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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.DayState
import com.melmelor.militarymuscle.core.Program

// The campaign tab: the campaign header, the overall progress bar, and one card per week
// with its days, where a day can be tapped to start when it is today or missed.

@Composable
private fun CampaignTab(
    program: Program,
    store: ProgressStore,
    currentIndex: Int,
    onDayStart: (Day) -> Unit,
) {
    // Padding is applied after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text("THE CAMPAIGN", style = Theme.display(26), color = Theme.bone)
                SectionLabel("DISCIPLINE 28", Theme.odGreen)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Rounded share of 28 days. For example, 10 done gives 35.71, shown as 36%.
                // Math.round on a Double returns a Long.
                Text("${Math.round(store.daysCompleted * 100.0 / 28)}%", style = Theme.mono(24), color = Theme.signalAmber)
                SectionLabel("COMPLETE")
            }
        }
        Spacer(Modifier.height(14.dp))
        Box(
            modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(Theme.surface),
        ) {
            // The 28f makes this a float division. For example, 14 done gives 0.5, a half-width
            // bar. Integer division would give 0 until all 28 days were done.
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
            val allDone = days.all { store.isComplete(it.index) }
            // A week counts as locked when its first day is after currentIndex. Each week needs at
            // least one day, since first() throws on an empty list.
            val locked = days.first().index > currentIndex
            // Completion is checked before the lock, so a fully done week always shows COMPLETE.
            // This when and statusColor must keep the same order.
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
            // Only the in-progress week (not done, not locked) gets the raised background and
            // amber border.
            MMCard(
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                background = if (!allDone && !locked) Theme.surfaceRaised else Theme.surface,
                border = if (!allDone && !locked) Theme.signalAmber else Theme.line,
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
                            val s = store.state(day.index, currentIndex)
                            // Only today's day and missed days start a workout. Completed and
                            // future days ignore taps.
                            val tappable = s == DayState.TODAY || s == DayState.MISSED
                            val cellMod = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (s == DayState.COMPLETE) Theme.odGreenDeep else Theme.surface)
                            Box(
                                modifier = cellMod.clickableIf(tappable) { onDayStart(day) },
                                contentAlignment = Alignment.Center,
                            ) {
                                // A completed day shows a check mark instead of its number.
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
