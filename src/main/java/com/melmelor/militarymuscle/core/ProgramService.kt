package com.melmelor.militarymuscle.core

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Pure, testable logic over a [Program] + the user's campaign state.
 *
 * Every method takes explicit inputs (today, start date) rather than reading
 * the system clock, so it is fully deterministic under test.
 */
class ProgramService(val program: Program) {

    /**
     * The programme day the user should do for [asOf], given they started the
     * campaign on [startDate] (inclusive — day 1 is the start date itself).
     * Clamped to `1..28`; once past day 28 they stay on day 28.
     */
    fun currentDayIndex(asOf: LocalDate, startDate: LocalDate): Int {
        // The +1 makes the start date day 1, so two days after it gives 3. Dates before the start
        // give 0 or less and clamp to 1.
        val elapsed = ChronoUnit.DAYS.between(startDate, asOf) + 1
        return elapsed.coerceIn(1, 28).toInt()
    }

    /**
     * Estimated minutes for [day] at [tier]: work + built-in rest.
     *
     * Work marks use ~4s each; timed marks use their programmed seconds.
     * Rest uses the tier's built-in seconds, added once per item.
     */
    fun estimatedMinutes(day: Day, tier: Tier): Int {
        var seconds = 0
        for (section in day.sections) {
            for (item in section.items) {
                val marks = item.targets[tier] ?: 0
                val isTimed = program.exercises[item.exercise]?.type == ExerciseType.TIME
                seconds += if (isTimed) marks else marks * 4
                seconds += day.rest?.get(tier) ?: 0
            }
        }
        // Rounds to the nearest minute with a floor of 1: 89s gives 1, 90s gives 2, and an empty
        // day still shows 1.
        return maxOf(1, Math.round(seconds / 60.0).toInt())
    }

    /**
     * Whether the campaign is finished. A user is done once day 28 is complete,
     * or once 28 calendar days from [startDate] have elapsed — whichever comes
     * first.
     */
    fun isCampaignComplete(asOf: LocalDate, startDate: LocalDate, completions: List<Completion>): Boolean {
        val completedDays = completions.map { it.dayIndex }.toSet()
        if (completedDays.contains(28)) return true
        // The window ends on the 29th calendar day counted from the start, so the day after day 28
        // counts as complete.
        val windowEnd = startDate.plusDays(28)
        return !asOf.isBefore(windowEnd)
    }
}
