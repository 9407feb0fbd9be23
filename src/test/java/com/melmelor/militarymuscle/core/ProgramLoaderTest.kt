/*
 * Tests of ProgramLoader, which loads the bundled 28-day plan, and of validate's exact error
 * messages. Each negative case changes a copy of the bundled plan through withDay or copy so that
 * one rule breaks, and refused() checks the ValidationError text.
 */
package com.melmelor.militarymuscle.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ProgramLoaderTest {
    private val plan = ProgramLoader.loadBundled()

    /** The plan with day [index] replaced by [change]'s result. */
    private fun withDay(index: Int, change: (Day) -> Day) = plan.copy(
        weeks = plan.weeks.map { w -> w.copy(days = w.days.map { if (it.index == index) change(it) else it }) },
    )

    /**
     * Checks both that validate throws ValidationError and that its message is exactly the
     * expected text.
     */
    private fun refused(program: Program, message: String) {
        val e = assertThrows(ProgramLoader.ValidationError::class.java) { ProgramLoader.validate(program) }
        assertEquals(message, e.message)
    }

    @Test fun bundledPlanLoads() {
        assertEquals(28, plan.allDays.size)
        assertEquals(4, plan.weeks.size)
        assertEquals(listOf(SectionKind.WARMUP, SectionKind.MAIN, SectionKind.FINISHER, SectionKind.STRETCH), plan.day(1)!!.sections.map { it.kind })
    }

    /**
     * Dropping the last week leaves 3 weeks of 7 days, so 21 days are found.
     */
    @Test fun refusesWrongDayCount() =
        refused(plan.copy(weeks = plan.weeks.dropLast(1)), "expected 28 days, found 21")

    /**
     * Giving day 3 the index 4 breaks the 1 to 28 order at position 3.
     */
    @Test fun refusesIndicesOutOfOrder() =
        refused(withDay(3) { it.copy(index = 4) }, "day indices must run 1\u202628 in order; found 4 at position 3")

    @Test fun refusesSectionsOutOfOrder() =
        refused(withDay(2) { it.copy(sections = it.sections.reversed()) }, "day 2: sections out of order")

    @Test fun refusesUnknownExercise() = refused(
        withDay(5) { d -> d.copy(sections = d.sections.map { s -> s.copy(items = s.items.map { it.copy(exercise = "pogo") }) }) },
        "day 5: unknown exercise 'pogo'",
    )

    /**
     * VETERAN is removed from every item of day 1, and the message names the day's first item, the
     * first failure the validation hits.
     */
    @Test fun refusesMissingTierTarget() {
        val first = plan.day(1)!!.sections[0].items[0]
        refused(
            withDay(1) { d -> d.copy(sections = d.sections.map { s -> s.copy(items = s.items.map { it.copy(targets = it.targets - Tier.VETERAN) }) }) },
            "day 1: '${first.exercise}' missing VETERAN target",
        )
    }

    @Test fun loadRefusesAPlanThatFailsValidation() {
        assertThrows(ProgramLoader.ValidationError::class.java) {
            // load runs the same validation, so a plan with no weeks is refused.
            ProgramLoader.load("""{"id": "x", "name": "X", "exercises": {}, "weeks": []}""")
        }
    }
}
