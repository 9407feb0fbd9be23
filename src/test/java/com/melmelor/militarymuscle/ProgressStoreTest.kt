/*
 * Unit tests of ProgressStore's storage rules, run on Robolectric so the store has a real files
 * directory. Each test seeds state, calls the store and then checks either a fresh ProgressStore
 * read from disk or the store's own query methods.
 */
package com.melmelor.militarymuscle

import com.melmelor.militarymuscle.core.DayState
import com.melmelor.militarymuscle.core.ItemOutcome
import com.melmelor.militarymuscle.core.ItemResult
import com.melmelor.militarymuscle.core.SectionKind
import com.melmelor.militarymuscle.core.Tier
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressStoreTest {
    @Test fun oneCompletionPerDayIsKept() {
        val store = seed(done = mapOf(1 to 0L))
        // A second completion for day 1, with one skipped outcome, is ignored; the five-DONE
        // record written first is the one kept.
        store.complete(1, listOf(ItemOutcome(SectionKind.WARMUP, 0, ItemResult.SKIPPED)))
        assertEquals(listOf(5), ProgressStore(context).completions.map { it.doneCount })
    }

    @Test fun settersBeforeEnlistingChangeNothing() {
        val store = ProgressStore(context)
        store.setName("ace"); store.setTier(Tier.VETERAN); store.setVoiceCoach(false); store.addDemerit()
        // Before enlisting, every setter does nothing, and no settings.json is written.
        assertNull(store.settings)
        assertFalse(File(context.filesDir, "settings.json").exists())
    }

    @Test fun namesAreTrimmedUpperCasedAndDefaultToSoldier() {
        // A name that is blank after trimming falls back to SOLDIER.
        val store = seed(name = "   ")
        assertEquals("SOLDIER", store.settings!!.name)
        store.setName(" ace ")
        assertEquals("ACE", ProgressStore(context).settings!!.name)
    }

    @Test fun consistencyAndDayStatesFollowTheCurrentDay() {
        // Enlisted 3 days ago, so today is day 4. Days 1, 2 and 4 are done and day 3 was missed.
        val store = seed(daysAgo = 3, done = mapOf(1 to 3L, 2 to 2L, 4 to 0L))
        // Through day 4, 3 of 4 days are done, giving 75. Through day 2 both days are done, giving
        // 100. Through day 0 there are no days, which also gives 100.
        assertEquals(listOf(75, 100, 100), listOf(4, 0, 2).map { store.consistency(it) })
        assertEquals(listOf(DayState.COMPLETE, DayState.MISSED, DayState.COMPLETE, DayState.UPCOMING),
            listOf(1, 3, 4, 5).map { store.state(it, 4) })
        // With day 3 as the current day, it counts as TODAY rather than MISSED.
        assertEquals(DayState.TODAY, store.state(3, 3))
    }
}
