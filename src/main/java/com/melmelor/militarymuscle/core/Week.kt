/*
 * Serializable week, holding an index, a theme and its list of Day entries.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

@Serializable
data class Week(
    val index: Int,
    val theme: String,
    val days: List<Day>
)
