package com.melmelor.militarymuscle.core

import kotlinx.serialization.Serializable

/** Exercise definition. */
@Serializable
data class Exercise(
    val name: String,
    val type: ExerciseType,
    val muscleGroup: String = "",
    val icon: String = "",
    val fallbackIcon: String? = null,
    val demo: String? = null,
    val instructions: List<String> = emptyList(),
    val modification: String? = null,
)
