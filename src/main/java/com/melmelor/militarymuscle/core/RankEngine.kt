package com.melmelor.militarymuscle.core

/** Done-days → rank. The ladder is RECRUIT → CORPORAL → SERGEANT → SERGEANT MAJOR (final). */
object RankEngine {
    /**
     * Keep ascending by daysRequired with the first at 0: rank() takes the last match, so a
     * negative daysCompleted throws.
     */
    val ladder: List<Rank> = listOf(
        Rank("RECRUIT", "RCT.", 1, false, 0),
        Rank("CORPORAL", "CPL.", 2, false, 7),
        Rank("SERGEANT", "SGT.", 3, false, 14),
        Rank("SERGEANT MAJOR", "SGM.", 3, true, 21),
    )

    /** The highest rank whose unlock threshold is met by [daysCompleted]. */
    fun rank(daysCompleted: Int): Rank =
        ladder.last { daysCompleted >= it.daysRequired }

    /** The rank after [after], or null when already at the max rank. */
    fun next(after: Rank): Rank? {
        val i = ladder.indexOf(after)
        // A rank not in the ladder also yields null.
        return if (i >= 0 && i + 1 < ladder.size) ladder[i + 1] else null
    }
}
