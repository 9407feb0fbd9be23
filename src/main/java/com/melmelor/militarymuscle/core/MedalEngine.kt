/*
 * Derives a score and nine fixed achievements from a list of completions, using completed day
 * indices, the best date streak from StreakEngine and the user's start date. Both functions are
 * stateless.
 */
package com.melmelor.militarymuscle.core

import kotlin.math.max

object MedalEngine {

    /** Points per completion, minus five per demerit, never below zero. */
    fun commendationPoints(completions: List<Completion>, demerits: Int): Int {
        var pts = 0
        for (c in completions) {
            // Each completion is worth 20 plus 10 per done item, so doneCount 3 adds 50.
            pts += 20 + c.doneCount * 10
        }
        // Demerits come off the total, so two against 50 leaves 40; any excess clamps to 0.
        return max(0, pts - demerits * 5)
    }

    fun medals(completions: List<Completion>, settings: UserSettings): List<Medal> {
        // A set, so repeating a mission never raises the counts below.
        val missions = completions.map { it.dayIndex }.toSet()
        val best = StreakEngine.bestStreak(completions.map { it.localDate })
        val forgave = completions.any { c ->
            val due = settings.startLocalDate.plusDays((c.dayIndex - 1).toLong())
            c.localDate.isAfter(due)
        }
        val weekOne = (1..7).all { it in missions }
        val cleanSweep = completions.any { it.skippedCount == 0 && it.doneCount >= 5 }
        return listOf(
            Medal("first-blood", "FIRST BLOOD", "drop", "Complete your first mission", completions.isNotEmpty()),
            Medal("week-one", "WEEK ONE DOWN", "one", "Complete missions 1–7", weekOne),
            Medal("halfway", "HALFWAY", "flag", "Complete 14 missions", missions.size >= 14),
            Medal("streak-7", "IRON STREAK 7", "flame", "7 days straight", best >= 7),
            Medal("streak-14", "IRON STREAK 14", "flame2", "14 days straight", best >= 14),
            Medal("no-man-left", "NO MAN LEFT BEHIND", "uturn", "Complete a missed mission", forgave),
            Medal("clean-sweep", "CLEAN SWEEP", "seal", "5+ drills, zero skips", cleanSweep),
            Medal("graduate", "GRADUATE", "medal", "Complete Mission 28", 28 in missions),
            Medal("perfect", "PERFECT CAMPAIGN", "crown", "All 28 missions", missions.size == 28),
        )
    }
}
