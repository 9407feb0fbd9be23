package com.melmelor.militarymuscle

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melmelor.militarymuscle.core.ItemOutcome
import com.melmelor.militarymuscle.core.ItemResult
import com.melmelor.militarymuscle.core.SectionKind
import com.melmelor.militarymuscle.core.Tier
import java.time.Duration
import java.time.LocalDate
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Test helpers: state seeded through the app's own ProgressStore, launches, and a log of the clips played. */
val context: Context get() = ApplicationProvider.getApplicationContext()

/** Launches MainActivity; after the test it is closed, so the players it holds are released. */
class Launcher : ExternalResource() {
    private val open = mutableListOf<ActivityScenario<MainActivity>>()
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { open += it }
    override fun after() = open.forEach { it.close() }
}

/** Enlists [daysAgo] days back and completes [done] (day index to days ago), each with five drills done. */
fun seed(tier: Tier = Tier.SOLDIER, name: String = "ROOK", daysAgo: Long = 0, done: Map<Int, Long> = emptyMap()): ProgressStore =
    ProgressStore(context).apply {
        enlist(tier, name, LocalDate.now().minusDays(daysAgo))
        done.forEach { (day, ago) ->
            complete(day, (0 until 5).map { ItemOutcome(SectionKind.MAIN, it, ItemResult.DONE) }, LocalDate.now().minusDays(ago))
        }
    }

fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()
fun ComposeTestRule.shows(vararg texts: String) = texts.forEach { onNodeWithText(it).assertExists() }

/** Advances the main looper, where MediaPlayer's completions run. */
fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Gives ShadowMediaPlayer a 1 s clip for every source and records the voice ids in the order their
 * players were set up; an asset is known by its offset in the resource APK.
 */
fun recordVoice(): List<String> {
    val played = mutableListOf<String>()
    val byOffset = context.assets.list("voice")!!.associate { file ->
        context.assets.openFd("voice/$file").use { it.startOffset.toString() } to file.removeSuffix(".mp3")
    }
    DataSource.setFileDescriptorTransform { _, offset -> offset.toString() }
    ShadowMediaPlayer.setMediaInfoProvider { source ->
        byOffset.entries.firstOrNull { DataSource.toDataSource(it.key) == source }?.let { played += it.value }
        ShadowMediaPlayer.MediaInfo(1000, 0)
    }
    return played
}
