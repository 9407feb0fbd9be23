package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

/** An exercise with its target per tier. */
@Serializable
data class DayItem(val exercise: String, val targets: Map<Tier, Int>)
