/*
 * Pure unit tests of the core rule engines: streaks, medals and commendation points, ranks, and
 * the day and time arithmetic in ProgramService. Dates are offsets from one fixed reference day,
 * so the results do not depend on the clock.
 */
package com.melmelor.militarymuscle.core

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A fixed reference day; every other date in these tests is derived from it.
 */
private val today: LocalDate = LocalDate.of(2026, 3, 10)
/**
 * Turns day offsets into dates before the reference day.
 */
private fun ago(vararg days: Long) = days.map { today.minusDays(it) }

class StreakEngineTest {
    private fun state(vararg daysAgo: Long) = StreakEngine.evaluate(ago(*daysAgo), today)

    @Test fun activeWhenDoneTodayOrYesterday() {
        // Done today and twice yesterday: the duplicate date counts once, giving a streak of 2.
        assertEquals(StreakEngine.Info(2, StreakEngine.State.ACTIVE), state(0, 1, 1))
        assertEquals(StreakEngine.State.ACTIVE, state(1).state)
    }

    @Test fun oneMissedDayInTheWeekIsShieldedTwoPause() {
        // Last done two days ago with yesterday missed: that one gap is shielded and the 3 done
        // days still count.
        assertEquals(StreakEngine.Info(3, StreakEngine.State.ACTIVE_SHIELDED), state(2, 3, 4))
        assertEquals(StreakEngine.State.ACTIVE_SHIELDED, state(2).state)
        // Done 2, 4 and 5 days ago leaves two missed days, 1 and 3, in the week, so the streak
        // pauses.
        assertEquals(StreakEngine.State.PAUSED, state(2, 4, 5).state)
    }

    @Test fun pausedAfterTwoMissedDaysOrWithNothingDone() {
        // Done 3 days ago leaves two missed days, so the streak pauses but keeps its count of 1.
        // With no dates at all it is paused at 0.
        assertEquals(StreakEngine.Info(1, StreakEngine.State.PAUSED), state(3))
        assertEquals(StreakEngine.Info(0, StreakEngine.State.PAUSED), state())
    }

    @Test fun bestStreakIsTheLongestRunOfConsecutiveDates() {
        // 9, 8, 8, 7 form a run of 3 with the repeated 8 counted once; 5 and 4 form a run of 2, so
        // the best is 3.
        assertEquals(3, StreakEngine.bestStreak(ago(9, 8, 8, 7, 5, 4)))
        assertEquals(0, StreakEngine.bestStreak(emptyList()))
    }
}

class MedalEngineTest {
    /**
     * The start lies 27 days back, so day 28 falls on the reference day.
     */
    private val start = today.minusDays(27)
    private val settings = UserSettings(Tier.SOLDIER, start.toString())
    /**
     * A completion is dated start + (day − 1) days, moved later by late. It holds done MAIN
     * outcomes and skipped STRETCH outcomes.
     */
    private fun done(day: Int, done: Int = 5, skipped: Int = 0, late: Long = 0) = Completion(
        day, start.plusDays(day - 1 + late).toString(),
        List(done) { ItemOutcome(SectionKind.MAIN, it, ItemResult.DONE) } + List(skipped) { ItemOutcome(SectionKind.STRETCH, it, ItemResult.SKIPPED) },
    )
    private fun earned(vararg completions: Completion) =
        MedalEngine.medals(completions.toList(), settings).filter { it.earned }.map { it.id }

    @Test fun pointsLoseFivePerDemeritAndNeverGoBelowZero() {
        val three = List(3) { done(it + 1, done = 4) }
        // Three completions with 4 done each give 180 points, two demerits take off 10, and a
        // completion with nothing done and 5 demerits stops at 0.
        assertEquals(180, MedalEngine.commendationPoints(three, 0))
        assertEquals(170, MedalEngine.commendationPoints(three, 2))
        assertEquals(0, MedalEngine.commendationPoints(listOf(done(1, done = 0)), 5))
    }

    @Test fun eachMedalHasItsCondition() {
        assertEquals(emptyList<String>(), earned())
        // Day 3 done two days late with 4 drills done earns first-blood and no-man-left.
        assertEquals(listOf("first-blood", "no-man-left"), earned(done(3, done = 4, late = 2)))
        // One skipped item on day 1 plus day 2 with only 4 done earns first-blood alone.
        assertEquals(listOf("first-blood"), earned(done(1, skipped = 1), done(2, done = 4)))
        // A single day 1 with all 5 done and nothing skipped also earns clean-sweep.
        assertEquals(listOf("first-blood", "clean-sweep"), earned(done(1)))
        // Thirteen missions and a late repeat of the first: the repeat counts once toward HALFWAY.
        assertEquals(
            listOf("first-blood", "week-one", "streak-7", "no-man-left", "clean-sweep"),
            earned(*(1..14).filter { it != 8 }.map { done(it) }.toTypedArray(), done(1, late = 20)),
        )
        // All 28 days done on time earn these eight medals; no-man-left is not among them.
        assertEquals(
            listOf("first-blood", "week-one", "halfway", "streak-7", "streak-14", "clean-sweep", "graduate", "perfect"),
            earned(*(1..28).map { done(it) }.toTypedArray()),
        )
        // Day 28 alone is enough for graduate.
        assertEquals(listOf("first-blood", "clean-sweep", "graduate"), earned(done(28)))
    }
}

class RankEngineTest {
    @Test fun rankFollowsTheThresholdsAndNextClimbsTheLadder() {
        // The rank thresholds are 7, 14 and 21 missions: 6 is still RECRUIT and 28 stays SERGEANT
        // MAJOR.
        assertEquals(listOf("RECRUIT", "RECRUIT", "CORPORAL", "SERGEANT", "SERGEANT MAJOR", "SERGEANT MAJOR"),
            listOf(0, 6, 7, 14, 21, 28).map { RankEngine.rank(it).title })
        assertEquals("CORPORAL", RankEngine.next(RankEngine.rank(0))?.title)
        // next() returns null for the top rank and for a rank that is not on the ladder.
        assertNull(RankEngine.next(RankEngine.rank(21)))
        assertNull(RankEngine.next(Rank("GENERAL", "GEN.", 0, true, 99)))
    }
}

class ProgramServiceTest {
    /**
     * Each tier's target is the base target plus the tier's ordinal, so tiers get different
     * targets.
     */
    private fun item(exercise: String, target: Int) = DayItem(exercise, Tier.entries.associateWith { target + it.ordinal })
    private fun day(vararg items: DayItem, rest: Int = 0) =
        Day(1, "T", "F", sections = listOf(Section(SectionKind.MAIN, items.toList())), rest = Tier.entries.associateWith { rest })
    private val service = ProgramService(
        Program("p", "P", exercises = mapOf("reps" to Exercise("Reps", ExerciseType.REPS), "time" to Exercise("Time", ExerciseType.TIME)), weeks = emptyList()),
    )

    @Test fun currentDayIndexCountsFromTheStartAndClamps() {
        // Offset 0 is day 1 and offset 2 is day 3. A start in the future clamps to day 1, and 40
        // days on clamps to 28.
        assertEquals(listOf(1, 3, 1, 28), listOf(0L, 2L, -5L, 40L).map { service.currentDayIndex(today.plusDays(it), today) })
    }

    @Test fun estimatedMinutesRoundsWithAFloorOfOne() {
        // The same item gives 1 minute with 1 rest and 2 with 2 rest, and VETERAN's larger target
        // also gives 2. A day with no items still gives the floor of 1.
        assertEquals(1, service.estimatedMinutes(day(item("reps", 22), rest = 1), Tier.RECRUIT))
        assertEquals(2, service.estimatedMinutes(day(item("reps", 22), rest = 2), Tier.RECRUIT))
        assertEquals(2, service.estimatedMinutes(day(item("reps", 22), rest = 1), Tier.VETERAN))
        assertEquals(3, service.estimatedMinutes(day(item("time", 90), item("time", 90)), Tier.RECRUIT))
        assertEquals(1, service.estimatedMinutes(day(), Tier.SOLDIER))
    }

    @Test fun campaignCompleteOnDay28OrOnceTheWindowIsPast() {
        val start = today.minusDays(27)
        // On day 28, completing only day 27 is not enough, completing day 28 is, and the day after
        // the window ends counts as complete even with no completions.
        assertFalse(service.isCampaignComplete(today, start, listOf(Completion(27, today.toString()))))
        assertTrue(service.isCampaignComplete(today, start, listOf(Completion(28, today.toString()))))
        assertTrue(service.isCampaignComplete(today.plusDays(1), start, emptyList()))
    }
}
