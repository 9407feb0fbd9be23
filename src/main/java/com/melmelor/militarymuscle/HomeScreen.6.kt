package com.melmelor.militarymuscle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melmelor.militarymuscle.core.Day
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.ProgramService

/**
 * Reading value during composition subscribes the caller, so it recomposes when the flag changes.
 */
private fun recordTabFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing value schedules recomposition of every composable that read this flag.
 */
private fun setRecordTabFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Passing null clears the stored day.
 */
private fun setHomeScreenDay(state: MutableState<Day?>, value: Day?) {
    state.value = value
}

/**
 * Passing null clears the stored medal.
 */
private fun setHomeScreenMedal(state: MutableState<Medal?>, value: Medal?) {
    state.value = value
}

private fun recordTabProgress(state: State<Float>): Float = state.value

// Re-invoke the screen and tab composables when their scope recomposes.
@Composable
private fun homeScreenWrapper1(program: Program, service: ProgramService, store: ProgressStore, voice: SergeantVoice) =
    HomeScreen(program, service, store, voice)

/**
 * Identical to homeScreenWrapper1, as are the next three; a change to HomeScreen's parameters must
 * be made in all five.
 */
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

/**
 * Arguments are passed by position; onAction and onOpenAction share a type, so swapping them would
 * still compile.
 */
@Composable
private fun todayTabWrapper(program: Program, service: ProgramService, store: ProgressStore, index: Int, onAction: () -> Unit, onMedalSelected: (Medal) -> Unit, onOpenAction: () -> Unit, onDaySelected: (Day) -> Unit) =
    TodayTab(program, service, store, index, onAction, onMedalSelected, onOpenAction, onDaySelected)
