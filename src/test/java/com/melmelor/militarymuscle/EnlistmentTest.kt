/*
 * Onboarding tests on a fresh install. createAndroidComposeRule launches MainActivity before each
 * test with nothing seeded, so the first enlistment page shows. The second test walks every page
 * and then checks both the home screen and the settings that ProgressStore stored.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import com.melmelor.militarymuscle.core.Tier
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnlistmentTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun launchShowsTheFirstEnlistmentPage() {
        rule.onNodeWithText("MILITARY\nMUSCLE").assertExists()
        rule.onNodeWithText("ENLIST").assertExists()
    }

    @Test fun enlistingStoresNameTierAndStartThenOpensToday() {
        rule.onNodeWithText("ENLIST").performClick()
        rule.onNodeWithText("HOW IT WORKS").assertExists()
        rule.onNodeWithText("UNDERSTOOD").performClick()
        // The call sign is typed in lower case, but the header shows it upper-cased after the rank
        // prefix ("RCT. HAWK") and it is stored as "HAWK".
        rule.onNode(hasSetTextAction()).performTextInput("hawk")
        rule.onNodeWithText("NEXT").performClick()
        rule.onNodeWithText("VETERAN").performClick()
        rule.onNodeWithText("BEGIN DISCIPLINE 28").performClick()

        rule.onNodeWithText("RCT. HAWK").assertExists()
        rule.onNodeWithText("START MISSION").assertExists()
        val settings = ProgressStore(ApplicationProvider.getApplicationContext()).settings!!
        assertEquals("HAWK", settings.name)
        assertEquals(Tier.VETERAN, settings.tier)
        // The start date is the day of enlisting, taken from LocalDate.now().
        assertEquals(LocalDate.now(), settings.startLocalDate)
    }
}
