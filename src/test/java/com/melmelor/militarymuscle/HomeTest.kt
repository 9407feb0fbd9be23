/*
 * Home screen tests for the Today, Campaign and Record tabs and the streak overlay. Each test
 * seeds completions as offsets of days before the real current date, so the campaign day, streak
 * state and percentages all come out relative to whenever the test runs. The last test also checks
 * that changes made on the Record tab are written and read back by a second launch.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.melmelor.militarymuscle.core.Tier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()


    /** Days 1 to 8 done on their own dates, day 9 (yesterday) missed, today day 10. */
    private fun tenDaysIn() = seed(daysAgo = 9, done = (1..8).associateWith { 10L - it })

    @Test fun todayWithoutACompletionShowsTheMissionCard() {
        seed(Tier.VETERAN)
        app.launch()
        // A fresh enlistment today is campaign day 1 with no completion yet, so the mission card
        // and its section breakdown are shown.
        rule.shows("RCT. ROOK", "First mission of the campaign. Let's go.", "WEEK 1 · BASIC TRAINING", "DAY 01 / 28")
        rule.shows("WARM-UP", "2 drills", "MAIN CIRCUIT", "3 drills", "FINISHER", "STRETCH", "TOTAL ≈ 10 MINUTES")
        rule.onNodeWithText("START MISSION").performClick()
        rule.shows("MISSION 01 · PUSH AND LEGS", "0 OF 7 RESOLVED")
    }

    @Test fun todayWithACompletionShowsTheStampTomorrowAndStats() {
        // Day 1 done today with seed's five DONE outcomes gives "5 done · 0 skipped" and a streak
        // of 1. The 4% is 1 of 28 days (3.6%) rounded.
        seed(done = mapOf(1 to 0L))
        app.launch()
        rule.shows("MISSION 01", "COMPLETE", "5 done · 0 skipped · streak 1", "TOMORROW · MISSION 02", "Core and cardio")
        rule.shows("Mission 01 logged. Same time tomorrow.", "1/28", "100%", "4%", "NEXT MEDAL · WEEK ONE DOWN")
        rule.onNodeWithText("NEXT MEDAL · WEEK ONE DOWN").performClick()
        rule.shows("LOCKED", "Complete missions 1–7")
    }

    @Test fun campaignTabShowsWeeksAndStartsAMissedDay() {
        tenDaysIn()
        app.launch()
        // Tapping the day counter opens the campaign tab.
        rule.onNodeWithText("DAY 10 / 28").performClick()
        // Days 1 to 8 are done out of 28, so 8/28 = 28.6% rounds to 29%.
        rule.shows("THE CAMPAIGN", "29%", "IN PROGRESS")
        rule.onAllNodesWithText("COMPLETE").assertCountEquals(2)
        rule.onAllNodesWithText("LOCKED").assertCountEquals(2)
        // There is one ✓ for each of the eight completed days.
        rule.onAllNodesWithText("✓").assertCountEquals(8)
        // Day 20 lies ahead of today, so tapping it leaves the campaign screen in place.
        rule.onNodeWithText("20").performClick()
        rule.shows("THE CAMPAIGN")
        // Day 9 was missed yesterday, and tapping it starts that day's mission.
        rule.onNodeWithText("9").performClick()
        rule.shows("MISSION 09 · PUSH AND LEGS")
    }

    @Test fun recordTabShowsPointsMedalsAndOpensThem() {
        // One completion and one demerit; the demerit takes 5 off that completion's points,
        // leaving 65 CP.
        seed(done = mapOf(1 to 0L)).addDemerit()
        app.launch()
        rule.onNodeWithText("RECORD").performClick()
        // "RECRUIT · SOLDIER" is the rank after one mission, then the tier that seed uses by
        // default.
        rule.shows("RECRUIT · SOLDIER", "65", "CP", "MEDAL CASE", "PERFECT CAMPAIGN")
        rule.onNodeWithText("FIRST BLOOD").performClick()
        rule.shows("EARNED", "Complete your first mission")
        rule.onNodeWithText("CLOSE").performClick()
        rule.onNodeWithText("STREAK").performClick()
        rule.shows("STREAK ACTIVE", "1 DAY", "BEST RUN · 1 DAY", "HOW IT COUNTS", "MISS ONE", "MISS MORE")
        // CLOSE sits below the streak rules, so it is scrolled into view before the click.
        rule.onNodeWithText("CLOSE").performScrollTo().performClick()
        rule.shows("MEDAL CASE")
    }

    @Test fun streakOverlayWhenShielded() {
        // The last completion was two days ago and yesterday was missed; one missed day is
        // shielded, so the streak of 8 holds.
        tenDaysIn()
        app.launch()
        rule.onNodeWithText("STREAK").performClick()
        rule.shows("SHIELD SPENT · STREAK HOLDS", "8 DAYS", "BEST RUN · 8 DAYS")
    }

    @Test fun streakOverlayWhenPaused() {
        // Only day 1 was done, five days ago, so more than one day is missed and the streak
        // pauses.
        seed(daysAgo = 5, done = mapOf(1 to 5L))
        app.launch()
        rule.onNodeWithText("STREAK").performClick()
        rule.shows("STREAK PAUSED", "Paused, not lost. Finish any mission and it resumes from 1.")
    }

    @Test fun streakOverlayWhenFresh() {
        // With no completions the overlay shows the fresh state with 0 days.
        seed()
        app.launch()
        rule.onNodeWithText("STREAK").performClick()
        rule.shows("NO STREAK YET", "0 DAYS")
    }

    @Test fun todayShowsCampaignCompleteOnceTheWindowIsPast() {
        // Enlisted 30 days ago: the 28-day window is over, so the day counter stops at 28 and the
        // campaign counts as complete with 1 of 28 days done.
        seed(daysAgo = 30, done = mapOf(1 to 30L))
        app.launch()
        rule.shows("CAMPAIGN COMPLETE", "1 / 28 DAYS", "DAY 28 / 28", "Campaign complete. The record stands.")
    }

    @Test fun recordTabChangesAreStoredAndSurviveARestart() {
        seed()
        // The clip log is set up before launch; it must still be empty at the end, showing that
        // turning the voice coach off silences the drill.
        val played = recordVoice()
        // use closes the first activity at the end of the block, so the second launch has to read
        // the stored settings again.
        app.launch().use {
            rule.onNodeWithText("RECORD").performClick()
            // " viper " is trimmed and upper-cased to VIPER on save.
            rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement(" viper ")
            rule.onNodeWithText("SAVE CALL SIGN").performScrollTo().performClick()
            rule.onNodeWithText("RECRUIT").performScrollTo().performClick()
            rule.onNodeWithText("VOICE COACH: ON").performScrollTo().performClick()
            rule.onNodeWithText("TODAY").performClick()
            rule.onNodeWithText("START MISSION").performClick()
            rule.mainClock.advanceTimeBy(600)
            rule.onNodeWithText("DRILL 1 OF 7").assertExists()
            assertTrue(played.isEmpty())
        }
        // These values are read back from disk, after the first activity has closed.
        val settings = ProgressStore(context).settings!!
        assertEquals("VIPER", settings.name)
        assertEquals(Tier.RECRUIT, settings.tier)
        assertFalse(settings.voiceCoach)
        app.launch()
        rule.onNodeWithText("RECORD").performClick()
        // "RECRUIT · RECRUIT" is the rank after no missions, then the newly chosen tier.
        rule.shows("RCT. VIPER", "RECRUIT · RECRUIT")
        rule.onNodeWithText("VOICE COACH: OFF").performScrollTo().assertExists()
    }
}
