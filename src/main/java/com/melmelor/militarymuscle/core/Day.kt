package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one breaks stored data.
 */
@Serializable
data class Day(
    val index: Int,
    val title: String,
    val focus: String,
    val isRest: Boolean = false,
    val sections: List<Section>,
    /** Rest values keyed by [Tier]; null when not given. */
    val rest: Map<Tier, Int>? = null,
)
