/*
 * Robolectric UI tests of a single drill. Each test seeds storage through ProgressStore, launches
 * MainActivity with the Launcher rule and moves the Compose main clock by hand, so timed screens
 * advance by exact amounts. The tests cover the muted looping demo video, the count-in and
 * countdown with pause and resume, and standing down from a drill. seed() has to run before launch
 * so the activity reads the seeded state.
 */
package com.melmelor.militarymuscle

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrillTest {
    /**
     * An empty compose rule starts no activity itself; it attaches to the one that app.launch()
     * opens.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()

    /**
     * Depth-first search of the view tree that returns the first PlayerView, or null if there is
     * none. The `!!` in the test then fails when no demo player was added.
     */
    private fun View.find(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }

    @Test fun aDrillWithADemoLoopsItMuted() {
        seed()
        val scenario = app.launch()
        rule.onNodeWithText("START MISSION").performClick()
        // START MISSION opens the first drill after a short delay, so the clock is moved 600 ms
        // before the drill is checked.
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithText("JUMPING JACKS").assertExists()
        scenario.onActivity { activity ->
            val player = activity.window.decorView.find()!!.player!!
            assertEquals("asset:///demos/jumping-jacks.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
            // A volume of 0f is what makes the looping demo muted.
            assertEquals(0f, player.volume)
        }
    }


    /**
     * Leaves the test on drill 1, which has a 0:30 target, with START TIMER just pressed, so the
     * count-in starts at 3.
     */
    private fun firstDrill() {
        seed()
        app.launch()
        rule.click("START MISSION")
        rule.mainClock.advanceTimeBy(600)
        rule.shows("DRILL 1 OF 7", "FULL BODY · 0:30 MINUTES", "0:30")
        rule.click("START TIMER")
    }

    @Test fun aTimedDrillCountsInRunsPausesAndIsDoneAtZero() {
        firstDrill()
        // The countdown digit stands beside the how-to steps numbered 1 to 3.
        rule.onAllNodesWithText("3").assertCountEquals(2)
        // The count-in steps down once a second: after 1000 ms a "2" stands beside the how-to step
        // 2.
        rule.mainClock.advanceTimeBy(1000)
        rule.onAllNodesWithText("2").assertCountEquals(2)
        // By now 13.5 s have passed since START TIMER, and the running clock reads 0:20.
        rule.mainClock.advanceTimeBy(12_500)
        rule.shows("0:20")
        rule.click("PAUSE")
        // While paused, 5 s of clock time leave the display at 0:20.
        rule.mainClock.advanceTimeBy(5000)
        rule.shows("0:20")
        rule.click("RESUME")
        // After a further 20.5 s the timer has reached zero, the drill shows ✓ and counts as
        // resolved.
        rule.mainClock.advanceTimeBy(20_500)
        rule.shows("✓", "1 OF 7 RESOLVED")
    }

    @Test fun standingDownAddsADemeritAndReturnsToTheChecklist() {
        firstDrill()
        rule.mainClock.advanceTimeBy(4000)
        // Standing down 4 s in returns to the checklist with nothing resolved and the ▸ marker
        // shown.
        rule.click("STAND DOWN (−5 CP)")
        rule.shows("0 OF 7 RESOLVED", "▸")
        // A new ProgressStore reads from disk, so this checks that the demerit was written, not
        // just held in memory.
        assertEquals(1, ProgressStore(context).settings!!.demerits)
    }
}
