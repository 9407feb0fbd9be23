/*
 * Three tiers, each with a display name equal to its constant name.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Tier(val displayName: String) {
    /**
     * Encoded and decoded by the lowercase SerialName, not by the display name.
     */
    @SerialName("recruit") RECRUIT("RECRUIT"),
    @SerialName("soldier") SOLDIER("SOLDIER"),
    @SerialName("veteran") VETERAN("VETERAN"),
}
