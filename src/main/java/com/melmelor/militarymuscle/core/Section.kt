/*
 * Serializable grouping of day items under one section kind.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

@Serializable
data class Section(
    val kind: SectionKind,
    val items: List<DayItem>,
)
