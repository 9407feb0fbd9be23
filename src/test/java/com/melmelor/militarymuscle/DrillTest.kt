package com.melmelor.militarymuscle

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()

    private fun View.find(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }

    @Test fun aDrillWithADemoLoopsItMuted() {
        seed()
        val scenario = app.launch()
        rule.onNodeWithText("START MISSION").performClick()
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithText("JUMPING JACKS").assertExists()
        scenario.onActivity { activity ->
            val player = activity.window.decorView.find()!!.player!!
            assertEquals("asset:///demos/jumping-jacks.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
            assertEquals(0f, player.volume)
        }
    }
}
