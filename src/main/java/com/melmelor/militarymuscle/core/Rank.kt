package com.melmelor.militarymuscle.core

/** One rank in the military progression. */
data class Rank(
    val title: String,
    /** Short rank abbreviation. */
    val prefix: String,
    /** Chevrons earned at this rank (0 = no stripes). */
    val stripes: Int,
    /** Whether the rank shows a star. */
    val hasStar: Boolean,
    /** Completed days required to reach this rank. */
    val daysRequired: Int,
)
