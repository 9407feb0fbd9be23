/*
 * Serializable per-user settings, keeping the start date as text and turning it into a LocalDate
 * only when it is read.
 */
package com.melmelor.militarymuscle.core

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class UserSettings(
    var tier: Tier,
    val startDate: String,           // ISO date
    val hasSeenDisclaimer: Boolean = false,
    var name: String = "SOLDIER",
    var voiceCoach: Boolean = true,
    var demerits: Int = 0
) {
    /**
     * Parses on every access, so a malformed startDate throws DateTimeParseException here rather
     * than during deserialization.
     */
    val startLocalDate: LocalDate get() = LocalDate.parse(startDate)
}
