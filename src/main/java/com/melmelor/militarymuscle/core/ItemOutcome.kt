/*
 * Serializable record of one numbered item's result within a section.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

@Serializable
data class ItemOutcome(
    val section: SectionKind,
    val item: Int,
    val result: ItemResult,
)
