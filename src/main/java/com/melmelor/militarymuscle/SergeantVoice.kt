package com.melmelor.militarymuscle

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import com.melmelor.militarymuscle.core.ExerciseType

/**
 * Plays the sergeant's voice clips bundled under assets/voice/.
 *
 * Clip ids map 1:1 to files: assets/voice/{id}.mp3. A missing asset is
 * skipped rather than crashing. Clips play one after another through a small
 * queue so a cue never talks over the one still playing.
 */
class SergeantVoice(private val context: Context) {

    /** Mute switch for the voice coach; when false, play() does nothing. */
    var isEnabled: Boolean = true

    private var player: MediaPlayer? = null
    private var queue: MutableList<String> = mutableListOf()

    /** True while a clip is still playing. */
    val isSpeaking: Boolean
        get() = try {
            // isPlaying can throw once the player is in an error or released state; that counts as
            // not speaking.
            player?.isPlaying == true
        } catch (_: Throwable) {
            false
        }

    fun play(ids: List<String>) {
        if (!isEnabled) return
        // A new call replaces whatever is playing or queued instead of appending to it.
        stop()
        // Clips without an asset are dropped before playback, so a missing file never interrupts
        // the sequence.
        queue = ids.filter { assetExists(it) }.toMutableList()
        playNext()
    }

    fun play(vararg ids: String) = play(ids.toList())

    private fun playNext() {
        // An empty queue releases the player, so play() with no playable ids just stops.
        val id = queue.removeFirstOrNull() ?: run {
            release()
            return
        }
        try {
            val afd = context.assets.openFd("voice/$id.mp3")
            val mp = MediaPlayer()
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // Each clip starts the next one only when it finishes, which keeps cues from
            // overlapping.
            mp.setOnCompletionListener { playNext() }
            // Returning true marks the error handled, so MediaPlayer does not also fire the
            // completion listener and skip a clip twice.
            mp.setOnErrorListener { _, _, _ ->
                playNext()
                true
            }
            mp.prepare()
            mp.start()
            afd.close()
            // The clip before has ended, so its player is released before the new one takes its place.
            release()
            player = mp
        } catch (_: Exception) {
            // Missing or unplayable clip — skip it and keep coaching.
            playNext()
        }
    }

    fun stop() {
        queue.clear()
        release()
    }

    private fun release() {
        try {
            // Errors from stop() are swallowed so release() and the null reset still run.
            player?.stop()
        } catch (_: Throwable) {
        }
        try {
            player?.release()
        } catch (_: Throwable) {
        }
        player = null
    }

    private fun assetExists(id: String): Boolean = try {
        context.assets.openFd("voice/$id.mp3").close()
        true
    } catch (_: Throwable) {
        false
    }

    companion object {
        /** Clip id for a rep or time target; whole minutes from two minutes up use the minute clip. */
        fun targetClip(type: ExerciseType, value: Int): String = when (type) {
            // TIME 180 gives "target-3-min"; 90 and 60 give "target-90-sec" and "target-60-sec".
            ExerciseType.REPS -> "target-$value-reps"
            ExerciseType.TIME ->
                if (value >= 120 && value % 60 == 0) "target-${value / 60}-min"
                else "target-$value-sec"
        }
    }
}
