package com.melmelor.militarymuscle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.ProgramService
import com.melmelor.militarymuscle.core.StreakEngine
import java.time.LocalDate

@Composable
fun HomeScreen(
    program: Program,
    service: ProgramService,
    store: ProgressStore,
    voice: SergeantVoice,
) {
    val selectedTab = remember { mutableStateOf(0) } // 0 today · 1 campaign · 2 your record
    val selectedDay: MutableState<Day?> = remember { mutableStateOf(null) }
    val selectedMedal: MutableState<Medal?> = remember { mutableStateOf(null) }
    val showStreak = remember { mutableStateOf(false) }

    // The remembered state above is declared before this return, so the chosen tab and overlays
    // survive compositions where settings is still null. Nothing is drawn until settings exist.
    val settings = store.settings ?: return
    // Read on every composition, so a recomposition after midnight moves currentDayIndex to the
    // new day.
    val today = LocalDate.now()
    val currentDayIndex = service.currentDayIndex(today, settings.startLocalDate)

    // Root-level modal overlays.
    selectedDay.value?.let { day ->
        val week = program.weekContaining(day.index)
        // An empty label is shown when no week contains the day.
        val weekLabel = week?.let { "WEEK ${it.index} · ${it.theme.uppercase()}" } ?: ""
        SessionScreen(
            day = day,
            program = program,
            store = store,
            voice = voice,
            weekLabel = weekLabel,
            onBack = { selectedDay.value = null },
        )
        // Each overlay returns early and replaces the tabs and bottom bar. Checks run day, then
        // medal, then streak, so an open session wins if several are set.
        return
    }
    selectedMedal.value?.let { medal ->
        MedalDetailOverlay(medal = medal, onClose = { selectedMedal.value = null })
        return
    }
    if (showStreak.value) {
        val info = store.streak()
        val best = StreakEngine.bestStreak(store.completions.map { it.localDate })
        StreakDetailOverlay(streak = info, bestStreak = best, onClose = { showStreak.value = false })
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Theme.Ground)
            .systemBarsPadding(),
    ) {
        // The weight fills the leftover height, keeping BottomTabs pinned below.
        Box(modifier = Modifier.weight(1f)) {
            // Any value other than 0 or 1 falls through to the record tab.
            when (selectedTab.value) {
                0 -> TodayTab(
                    program = program,
                    service = service,
                    store = store,
                    currentDayIndex = currentDayIndex,
                    onCampaign = { selectedTab.value = 1 },
                    onMedal = { selectedMedal.value = it },
                    onStreak = { showStreak.value = true },
                    onDay = { selectedDay.value = it },
                )
                1 -> CampaignTab(
                    program = program,
                    store = store,
                    currentDayIndex = currentDayIndex,
                    onDay = { selectedDay.value = it },
                )
                else -> RecordTab(
                    store = store,
                    currentDayIndex = currentDayIndex,
                    onMedal = { selectedMedal.value = it },
                    onStreak = { showStreak.value = true },
                )
            }
        }
        BottomTabs(selected = selectedTab.value, onSelect = { selectedTab.value = it })
    }
}
