/*
 * Storage durability tests through the UI. Settings and completions must survive recreating the
 * activity. A corrupt completions file is moved aside while the settings stay. A failed write
 * raises a banner that stays until a later write succeeds, and the value that failed to write is
 * kept and written then.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedProgressTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val app = Launcher()

    private fun file(name: String) = File(context.filesDir, name)
    private val banner = "⚠ SAVE FAILED — progress wasn't written. Free up storage and try again."

    @Test fun settingsAndCompletionsSurviveARestart() {
        seed(done = mapOf(1 to 0L))
        // recreate() rebuilds the activity, which has to read its state from the files again.
        app.launch().recreate()
        rule.onNodeWithText("RCT. ROOK").assertExists()
        rule.onNodeWithText("5 done · 0 skipped · streak 1").assertExists()
    }

    @Test fun aCorruptFileIsMovedAsideAndTheAppGoesOn() {
        seed(done = mapOf(1 to 0L))
        // The completions file is cut off in the middle of its JSON. On launch it is renamed with
        // a .corrupt suffix, day 1 counts as not done, and START MISSION is offered again.
        file("completions.json").writeText("{\"dayIndex\": 1,")
        app.launch()
        rule.onNodeWithText("RCT. ROOK").assertExists()
        rule.onNodeWithText("START MISSION").assertExists()
        assertTrue(file("completions.json.corrupt").exists())
        assertFalse(file("completions.json").exists())
    }

    @Test fun aFailedWriteRaisesTheBannerUntilAWriteSucceeds() {
        seed()
        // A directory sitting at the temp-file path makes the next settings write fail. Launching
        // alone writes nothing, so no banner appears.
        file("settings.json.tmp").mkdir()
        app.launch()
        rule.onNodeWithText(banner).assertDoesNotExist()
        // In the first pass the demerit's write fails and the banner appears; the directory is
        // then removed. In the second pass the write succeeds, which clears the banner and stores
        // both demerits.
        repeat(2) {
            rule.click("START MISSION")
            rule.click("✕")
            rule.click("BACK TO BASE")
            if (it == 0) {
                rule.onNodeWithText(banner).assertExists()
                file("settings.json.tmp").delete()
            }
        }
        rule.onNodeWithText(banner).assertDoesNotExist()
        assertEquals(2, ProgressStore(context).settings!!.demerits)
    }
}
