package com.melmelor.militarymuscle.core

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Pure streak logic. No Android deps.
 */
object StreakEngine {

    enum class State { ACTIVE, ACTIVE_SHIELDED, PAUSED }

    data class Info(val count: Int, val state: State)

    /**
     * @param completionDates the set of dates where at least one trackable workout was done.
     * @param asOf            "today" (typically the device-local date).
     */
    fun evaluate(completionDates: List<LocalDate>, asOf: LocalDate): Info {
        /**
         * Duplicates collapse, so count is the number of distinct workout days, not a consecutive
         * run.
         */
        val dates = completionDates.toSet()
        val count = dates.size
        val latest = dates.maxOrNull() ?: return Info(0, State.PAUSED)

        val daysSince = ChronoUnit.DAYS.between(latest, asOf)
        return when {
            // A latest date after asOf gives a negative gap and still counts as ACTIVE.
            daysSince <= 0 -> Info(count, State.ACTIVE)        // worked out today
            daysSince == 1L -> Info(count, State.ACTIVE)       // worked out yesterday
            daysSince == 2L -> {
                // at most 1 missed day in the past week → shielded
                val missedInWeek = missedDays(window = 7, endingBefore = asOf, completed = dates)
                if (missedInWeek <= 1) Info(count, State.ACTIVE_SHIELDED) else Info(count, State.PAUSED)
            }
            else -> Info(count, State.PAUSED)                  // broken
        }
    }

    fun bestStreak(completionDates: List<LocalDate>): Int {
        val sorted = completionDates.toSortedSet().toList()
        if (sorted.isEmpty()) return 0
        var best = 1
        var run = 1
        for (i in 1 until sorted.size) {
            run = if (ChronoUnit.DAYS.between(sorted[i - 1], sorted[i]) == 1L) run + 1 else 1
            best = maxOf(best, run)
        }
        return best
    }

    /** Days missed in [endingBefore]'s trailing [window] (excluding [endingBefore] itself), only counting
     *  days on/after the first completion. */
    private fun missedDays(window: Int, endingBefore: LocalDate, completed: Set<LocalDate>): Int {
        val first = completed.minOrNull() ?: return window
        var missed = 0
        for (offset in 1..window) {
            val d = endingBefore.minusDays(offset.toLong())
            // Days before the first completion are not counted as missed, so new users can still
            // be shielded.
            if (d.isBefore(first)) break
            if (d !in completed) missed++
        }
        return missed
    }
}
