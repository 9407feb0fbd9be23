/*
 * Tests of whole missions: working through drills, rests and the water break, the summary and the
 * stored outcomes, the medal and promotion screens, and the abandon dialog. start() and resolve()
 * move the Compose clock by fixed amounts so that screens which advance on their own have settled
 * before the next check.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.melmelor.militarymuscle.core.ItemOutcome
import com.melmelor.militarymuscle.core.ItemResult.DONE
import com.melmelor.militarymuscle.core.ItemResult.SKIPPED
import com.melmelor.militarymuscle.core.SectionKind.FINISHER
import com.melmelor.militarymuscle.core.SectionKind.MAIN
import com.melmelor.militarymuscle.core.SectionKind.STRETCH
import com.melmelor.militarymuscle.core.SectionKind.WARMUP
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MissionTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()


    /** Starts today's mission and waits for the first drill to open by itself. */
    private fun start() {
        rule.click("START MISSION")
        rule.mainClock.advanceTimeBy(600)
    }

    /** Resolves the open drill with [action], then sits out the rest that follows, or skips it. */
    private fun resolve(action: String, skipRest: Boolean = true) {
        // 1100 ms lets the rest screen appear after the drill is resolved; after SKIP REST, 1000
        // ms lets the next drill open.
        rule.click(action)
        rule.mainClock.advanceTimeBy(1100)
        if (skipRest) {
            rule.click("SKIP REST")
            rule.mainClock.advanceTimeBy(1000)
        }
    }

    @Test fun aMissionRunToTheEndIsStoredSummarisedAndAwarded() {
        seed()
        app.launch()
        start()
        rule.shows("DRILL 1 OF 7", "JUMPING JACKS")
        // Here the rest is not skipped: the rest screen shows the next drill, and waiting 45 s
        // runs the rest out into drill 2.
        resolve("SKIP DRILL — HONESTLY", skipRest = false)
        rule.shows("REST", "NEXT UP", "ARM CIRCLES")
        rule.mainClock.advanceTimeBy(45_000)
        rule.shows("DRILL 2 OF 7")
        resolve("SKIP DRILL — HONESTLY")
        resolve("MARK DONE")
        resolve("MARK DONE")
        // The fifth drill is the last of the main circuit, and it is followed by a water break
        // instead of a plain rest.
        rule.click("MARK DONE")
        rule.mainClock.advanceTimeBy(100)
        rule.shows("WATER BREAK", "0:30")
        rule.click("BACK TO WORK")
        rule.mainClock.advanceTimeBy(1000)
        rule.shows("DRILL 6 OF 7", "BURPEES")
        resolve("MARK DONE")
        // After the final drill there is no rest; the checklist comes back with all 7 resolved.
        rule.click("SKIP DRILL — HONESTLY")
        rule.shows("7 OF 7 RESOLVED")
        rule.click("COMPLETE MISSION")

        // Outcome by section: warm-up 2 skipped, main 3 done, finisher 1 done, stretch 1 skipped,
        // for 4 done and 3 skipped in total.
        rule.shows("WARM-UP", "0 / 2 · 2 skipped", "3 / 3 done", "1 / 1 done", "0 / 1 · 1 skipped", "4 DONE · 3 SKIPPED · +60 CP")
        // single() also asserts that exactly one completion was stored. Its outcomes are in drill
        // order, each indexed within its own section.
        val stored = ProgressStore(context).completions.single()
        assertEquals(1, stored.dayIndex)
        assertEquals(
            listOf(ItemOutcome(WARMUP, 0, SKIPPED), ItemOutcome(WARMUP, 1, SKIPPED), ItemOutcome(MAIN, 0, DONE), ItemOutcome(MAIN, 1, DONE),
                ItemOutcome(MAIN, 2, DONE), ItemOutcome(FINISHER, 0, DONE), ItemOutcome(STRETCH, 0, SKIPPED)),
            stored.outcomes,
        )
        // Tapping anywhere moves on from the summary to the medal earned by the first mission; the
        // next tap returns to Today.
        rule.onRoot().performClick()
        rule.shows("MEDAL EARNED", "FIRST BLOOD", "TAP TO CONTINUE")
        rule.onRoot().performClick()
        rule.shows("4 done · 3 skipped · streak 1", "TOMORROW · MISSION 02")
    }

    @Test fun reachingCorporalShowsTheMedalsThenThePromotion() {
        // Days 1 to 6 were done on the six days before today, so finishing today's day 7 makes 7
        // missions on consecutive days. This earns the week-one and streak-7 medals and reaches
        // the CORPORAL threshold of 7.
        seed(daysAgo = 6, done = (1..6).associateWith { 7L - it })
        app.launch()
        start()
        rule.shows("DRILL 1 OF 2", "HAMSTRING STRETCH")
        resolve("SKIP DRILL — HONESTLY")
        // The last drill is resolved directly, because no rest follows it.
        rule.click("SKIP DRILL — HONESTLY")
        rule.click("COMPLETE MISSION")
        rule.onRoot().performClick()
        rule.shows("WEEK ONE DOWN", "TAP FOR NEXT MEDAL")
        rule.onRoot().performClick()
        rule.shows("IRON STREAK 7", "TAP TO CONTINUE")
        rule.onRoot().performClick()
        rule.shows("PROMOTED", "CORPORAL", "Next: SERGEANT at 14 missions.")
        rule.onRoot().performClick()
        // The header's rank prefix changes from RCT. to CPL.
        rule.shows("CPL. ROOK")
    }

    @Test fun abandoningAddsADemeritAndKeepGoingReturns() {
        seed()
        app.launch()
        // The ✕ is used on the checklist before the first drill opens, so the clock is not moved.
        rule.click("START MISSION")
        rule.click("✕")
        rule.shows("DISCHARGE", "SGT. BROCK", "Mission 01 still stands")
        rule.click("KEEP GOING — prove him wrong")
        rule.shows("0 OF 7 RESOLVED")
        rule.click("✕")
        rule.click("BACK TO BASE")
        rule.shows("START MISSION")
        // ✕ was tapped twice but only one demerit was stored: KEEP GOING adds none, and BACK TO
        // BASE adds one.
        assertEquals(1, ProgressStore(context).settings!!.demerits)
    }
}
