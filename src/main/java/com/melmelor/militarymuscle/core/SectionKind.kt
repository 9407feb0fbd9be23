/*
 * Four section kinds, each carrying an uppercase label for display.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SectionKind(val displayName: String) {
    /**
     * Serialized by the lowercase SerialName, not the constant name.
     */
    @SerialName("warmup") WARMUP("WARM-UP"),
    @SerialName("main") MAIN("MAIN CIRCUIT"),
    @SerialName("finisher") FINISHER("FINISHER"),
    @SerialName("stretch") STRETCH("STRETCH"),
}
