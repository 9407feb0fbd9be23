/*
 * Tests of the voice coach. recordVoice() makes ShadowMediaPlayer log each clip id in the order
 * its player is set up and gives every clip a 1 s length. idle() runs the main looper, where
 * MediaPlayer completions arrive. The tests cover the order of clips, player release, a new cue
 * dropping queued clips, silence once the activity stops, a missing clip being skipped, every clip
 * the bundled plan needs existing as an asset, and the off setting.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.melmelor.militarymuscle.core.ProgramLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class VoiceCoachTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()

    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Nothing is seeded, so onboarding runs. recordVoice() is installed before launch so the first
     * clips are logged too. The helper stops right after NEXT on the call-sign page.
     */
    private fun toCallSign(name: String): List<String> {
        val played = recordVoice()
        scenario = app.launch()
        rule.onNodeWithText("ENLIST").performClick()
        rule.onNodeWithText("UNDERSTOOD").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(name)
        rule.onNodeWithText("NEXT").performClick()
        return played
    }

    @Test fun callSignRoastPlaysThenTheTierPrompt() {
        val played = toCallSign("lou")
        // Up to the roast, four clips are set up. The tier prompt comes only after the roast's 1 s
        // clip completes, which is why the looper is run for 1100 ms.
        rule.waitForIdle()
        assertEquals(listOf("onboard-welcome", "onboard-how", "onboard-name-prompt", "roast-name-loui"), played)
        idle(1100)
        assertEquals("onboard-tier-prompt", played.last())
        assertEquals(5, played.size)
    }

    @Test fun eachClipsPlayerIsReleasedOnceTheSequenceEnds() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // The create listener collects the shadow of every player. After the sequence, all five
        // must be in END, which means they were released.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        toCallSign("lou")
        idle(3000)
        assertEquals(List(5) { ShadowMediaPlayer.State.END }, players.map { it.state })
    }

    @Test fun aNewCueReplacesWhatIsQueued() {
        val played = toCallSign("nat")
        // Pressing BEGIN while the roast plays drops the queued tier prompt, so the enlisted clip
        // comes straight after the roast.
        rule.onNodeWithText("BEGIN DISCIPLINE 28").performClick()
        idle(3000)
        assertEquals(listOf("roast-name-natalie", "onboard-enlisted"), played.takeLast(2))
    }

    @Test fun speechStopsWhenTheActivityStops() {
        val played = toCallSign("lou")
        // Moving to CREATED stops the activity. The roast stays the last clip, because the queued
        // tier prompt is never set up.
        scenario.moveToState(Lifecycle.State.CREATED)
        idle(3000)
        assertEquals("roast-name-loui", played.last())
    }

    @Test fun aMissingClipIsSkippedAndTheRestPlay() {
        // No roast clip is played for this name, so the sequence goes straight from the name
        // prompt to the tier prompt.
        val played = toCallSign("zed")
        assertEquals(listOf("onboard-name-prompt", "onboard-tier-prompt"), played.takeLast(2))
    }

    @Test fun everyClipTheBundledPlanImpliesIsAnAsset() {
        val plan = ProgramLoader.loadBundled()
        // Builds every clip id the bundled plan can ask for: a drill-N clip for each position in a
        // day, name- and howto- clips for each exercise, and a target clip for each tier's target.
        // Any id without a matching voice asset is left in the set difference.
        val clips = plan.allDays.flatMap { day ->
            val items = day.sections.flatMap { it.items }
            items.indices.map { "drill-${it + 1}" } + items.flatMap { item ->
                val type = plan.exerciseFor(item)!!.type
                listOf("name-${item.exercise}", "howto-${item.exercise}") + item.targets.values.map { SergeantVoice.targetClip(type, it) }
            }
        }.toSet()
        val assets = context.assets.list("voice")!!.map { it.removeSuffix(".mp3") }.toSet()
        assertEquals(emptySet<String>(), clips - assets)
    }

    @Test fun withTheVoiceCoachOffNothingPlays() {
        // The voice coach is turned off before the clip log and the launch. Then neither opening
        // drill 1 nor 3 s of looper time plays anything.
        seed().setVoiceCoach(false)
        val played = recordVoice()
        app.launch()
        rule.onNodeWithText("START MISSION").performClick()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("DRILL 1 OF 7").assertExists()
        idle(3000)
        assertTrue(played.isEmpty())
    }
}
