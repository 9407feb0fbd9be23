/*
 * Two-state item result that serializes as lowercase "done" or "skipped" strings.
 */
package com.melmelor.militarymuscle.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Per-item outcome. */
@Serializable
enum class ItemResult {
    @SerialName("done") DONE,
    @SerialName("skipped") SKIPPED,
}
