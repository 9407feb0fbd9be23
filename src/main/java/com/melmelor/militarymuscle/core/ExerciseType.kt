/*
 * Enumerates how an exercise is measured, serialized as "reps" or "time".
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ExerciseType {
    @SerialName("reps") REPS,
    @SerialName("time") TIME,
}
