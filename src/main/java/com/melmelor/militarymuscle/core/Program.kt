package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

/**
 * The Plan model.
 *
 * Exercises are keyed by id and referenced from each [DayItem].
 * Per-exercise targets live on the [DayItem], keyed by [Tier]. The Plan JSON
 * decodes into these types.
 */

@Serializable
data class Program(
    val id: String,
    val name: String,
    val version: Int = 1,
    val description: String = "",
    val exercises: Map<String, Exercise>,
    val weeks: List<Week>,
) {
    /** All days in order, flattened across weeks. */
    val allDays: List<Day> get() = weeks.flatMap { it.days }

    /** The day with [index], or null. */
    fun day(index: Int): Day? = allDays.firstOrNull { it.index == index }

    /** The week containing [dayIndex], or null. */
    fun weekContaining(dayIndex: Int): Week? =
        weeks.firstOrNull { week -> week.days.any { it.index == dayIndex } }

    /** Resolves a [DayItem]'s exercise definition. */
    fun exerciseFor(item: DayItem): Exercise? = exercises[item.exercise]
}
