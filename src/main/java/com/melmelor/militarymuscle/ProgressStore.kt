package com.melmelor.militarymuscle

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.melmelor.militarymuscle.core.Completion
import com.melmelor.militarymuscle.core.DayState
import com.melmelor.militarymuscle.core.ItemOutcome
import com.melmelor.militarymuscle.core.Medal
import com.melmelor.militarymuscle.core.MedalEngine
import com.melmelor.militarymuscle.core.Rank
import com.melmelor.militarymuscle.core.RankEngine
import com.melmelor.militarymuscle.core.StreakEngine
import com.melmelor.militarymuscle.core.Tier
import com.melmelor.militarymuscle.core.UserSettings
import java.io.File
import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Per-user data:
 *  - completions & settings (day tracker)
 *  - demerits persisted with the settings
 *
 * All derived data (streak, points, medals, rank, consistency) is computed live
 * from stored facts.
 *
 * Durability: writes go to a .tmp file which is then renamed. A corrupt or
 * truncated file is quarantined to <file>.corrupt and loading continues
 * with no data for it. A failed save flips [saveFailed] so the UI can warn.
 */
class ProgressStore(private val context: Context) {
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }
    private val completionsFile = File(context.filesDir, "completions.json")
    private val settingsFile = File(context.filesDir, "settings.json")

    var completions: SnapshotStateList<Completion> = mutableStateListOf<Completion>(); private set
    var settings: UserSettings? by mutableStateOf(null); private set

    /** True when the last write failed. */
    var saveFailed by mutableStateOf(false); private set
    /** True when a corrupt file was quarantined while loading. */
    var recoveredFromCorruption by mutableStateOf(false); private set

    /**
     * Construction reads both files synchronously, so the state is filled before first use.
     */
    init { load() }

    private fun load() {
        settings = read(settingsFile) { json.decodeFromString<UserSettings>(it) }
        completions.clear()
        read(completionsFile) { json.decodeFromString<List<Completion>>(it) }
            ?.let { completions.addAll(it) }
    }

    /** Read+parse a file; on corruption, quarantine and return null. */
    private fun <T> read(file: File, decode: (String) -> T): T? {
        if (!file.exists()) return null
        // Any exception, whether in reading or decoding, quarantines the file. Renaming it away
        // lets the next save start a fresh file, and runCatching keeps a failed rename from
        // stopping the load.
        return try { decode(file.readText()) } catch (e: Exception) {
            runCatching { file.renameTo(File(file.parentFile, "${file.name}.corrupt")) }
            recoveredFromCorruption = true
            null
        }
    }

    /** Writes via a temp file then rename; falls back to a direct write if the rename fails. */
    private fun write(file: File, text: String) {
        try {
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(text)
            // The direct-write fallback is not atomic. The temp file is removed so it cannot
            // linger.
            if (!tmp.renameTo(file)) { file.writeText(text); tmp.delete() }
            // A later successful write clears the warning.
            saveFailed = false
        } catch (e: Exception) {
            saveFailed = true
        }
    }

    val hasEnlisted: Boolean get() = settings != null
    fun enlist(tier: Tier, name: String, startDate: LocalDate = LocalDate.now()) {
        // A blank name becomes "SOLDIER". Locale.ROOT keeps uppercasing independent of the device
        // language.
        val n = name.trim().ifEmpty { "SOLDIER" }.uppercase(Locale.ROOT)
        settings = UserSettings(tier, startDate.toString(), true, n)
        persistSettings()
    }
    /**
     * Before enlisting, settings is null, so these setters change nothing and write nothing.
     */
    fun setTier(tier: Tier) { settings = settings?.copy(tier = tier); persistSettings() }
    fun setName(name: String) {
        val n = name.trim().ifEmpty { "SOLDIER" }.uppercase(Locale.ROOT)
        settings = settings?.copy(name = n); persistSettings()
    }
    fun setVoiceCoach(on: Boolean) { settings = settings?.copy(voiceCoach = on); persistSettings() }
    fun addDemerit() { settings = settings?.let { it.copy(demerits = it.demerits + 1) }; persistSettings() }

    private fun persistSettings() { settings?.let { write(settingsFile, json.encodeToString(it)) } }

    fun complete(dayIndex: Int, outcomes: List<ItemOutcome>, date: LocalDate = LocalDate.now()) {
        // Only one completion is kept per day index. A repeat is ignored and triggers no write.
        if (completions.any { it.dayIndex == dayIndex }) return
        completions.add(Completion(dayIndex, date.toString(), outcomes))
        // The whole list is rewritten on every completion.
        write(completionsFile, json.encodeToString(completions.toList()))
    }

    fun isComplete(dayIndex: Int) = completions.any { it.dayIndex == dayIndex }
    /**
     * Distinct day indexes are counted.
     */
    val daysCompleted get() = completions.map { it.dayIndex }.toSet().size

    fun streak(asOf: LocalDate = LocalDate.now()) =
        StreakEngine.evaluate(completions.map { it.localDate }, asOf)

    /**
     * No medals are awarded before enlisting.
     */
    val medals: List<Medal> get() = settings?.let { MedalEngine.medals(completions.toList(), it) } ?: emptyList()
    val commendationPoints get() = MedalEngine.commendationPoints(completions.toList(), settings?.demerits ?: 0)

    val rank: Rank get() = RankEngine.rank(daysCompleted)
    fun consistency(currentDayIndex: Int): Int =
        if (currentDayIndex > 0) Math.round(daysCompleted * 100.0 / currentDayIndex).toInt().coerceIn(0, 100) else 100

    fun state(dayIndex: Int, currentDayIndex: Int): DayState = when {
        // A completed day shows as complete even when it is today or in the past.
        isComplete(dayIndex) -> DayState.COMPLETE
        dayIndex == currentDayIndex -> DayState.TODAY
        dayIndex < currentDayIndex -> DayState.MISSED
        else -> DayState.UPCOMING
    }
}
