package com.melmelor.militarymuscle.core

import java.time.LocalDate
import kotlinx.serialization.Serializable

/** One workout-day checkpoint. `date` is an ISO yyyy-MM-dd string, kept a plain string like [dayIndex]. */
@Serializable
data class Completion(
    val dayIndex: Int,
    val date: String,
    val outcomes: List<ItemOutcome> = emptyList(),
) {
    /**
     * Recounted on every read and never stored; an empty outcomes list gives 0, and results other
     * than DONE or SKIPPED count toward neither.
     */
    val doneCount: Int get() = outcomes.count { it.result == ItemResult.DONE }
    val skippedCount: Int get() = outcomes.count { it.result == ItemResult.SKIPPED }

    /** Typed view of [date]. */
    val localDate: LocalDate get() = LocalDate.parse(date)
}
