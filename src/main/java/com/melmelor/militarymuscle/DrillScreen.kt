/*
 * Renders one drill of a session and runs a small state machine for timed drills, moving through
 * TimerPhase from IDLE to COUNTDOWN, then RUNNING or PAUSED, then FINISHED. A LaunchedEffect keyed
 * on the phase runs the work for each phase. The voice plays an intro sequence when the drill
 * number changes, counts and cues during the timer, and "time" at the end. Untimed drills skip the
 * timer and report completion through onDone directly. Back, the close mark and the stand-down
 * button all lead to onStandDown or onClose depending on the phase, while DemoLoop shows a muted
 * looping video whose ExoPlayer is released when it leaves composition.
 */
package com.melmelor.militarymuscle

import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.melmelor.militarymuscle.core.Exercise
import com.melmelor.militarymuscle.core.ExerciseType
import kotlinx.coroutines.delay

/** One drill, one screen. Time drills run a real timer with voice cues. */
@Composable
fun DrillScreen(
    drillNumber: Int,
    total: Int,
    exerciseKey: String,
    exercise: Exercise?,
    target: Int,
    voice: SergeantVoice,
    onDone: () -> Unit,
    onSkip: () -> Unit,
    onStandDown: () -> Unit,
    onClose: () -> Unit,
) {
    // A null exercise counts as untimed, so the screen shows MARK DONE instead of a timer.
    val isTime = exercise?.type == ExerciseType.TIME
    var phase by remember { mutableStateOf(TimerPhase.IDLE) }
    // Seconds left on the running timer; it stays 0 until a countdown completes and keeps its
    // value through PAUSED, so RESUME continues from there.
    var remaining by remember { mutableStateOf(0) }
    var countdown by remember { mutableStateOf(3) }

    // Sergeant announces drill number, exercise, target and form cues when the drill appears.
    LaunchedEffect(drillNumber) {
        // With a null exercise the target clip is left out, but the drill, name and how-to clips
        // still play, in this order.
        val clips = buildList {
            add("drill-$drillNumber")
            add("name-$exerciseKey")
            exercise?.let { add(SergeantVoice.targetClip(it.type, target)) }
            add("howto-$exerciseKey")
        }
        voice.play(clips)
    }

    // 3-2-1 countdown and the running timer.
    LaunchedEffect(phase) {
        // Because the effect is keyed on phase, any phase change cancels this coroutine at its
        // next delay and starts the branch for the new phase; PAUSE and STAND DOWN stop the timer
        // this way.
        when (phase) {
            TimerPhase.COUNTDOWN -> {
                countdown = 3
                repeat(3) {
                    voice.play("count-$countdown")
                    delay(1000)
                    countdown -= 1
                }
                voice.play("go")
                // Loading remaining only here means RESUME, which jumps straight to RUNNING, keeps
                // the paused value, while a fresh START always begins again at target.
                remaining = target
                phase = TimerPhase.RUNNING
            }
            TimerPhase.RUNNING -> {
                // These flags live only for this run of the effect, so within one run each cue
                // plays at most once.
                var midPlayed = false
                var endPlayed = false
                while (remaining > 0 && phase == TimerPhase.RUNNING) {
                    // Each tick is one second, so target is counted in seconds; a target of 0
                    // skips the loop and finishes at once.
                    delay(1000)
                    remaining -= 1
                    // Cues apply only to targets of 20 or more. With target 60 the mid cue fires
                    // when remaining reaches 30; with target 20 it fires at 10, since 10 is still
                    // above 8.
                    if (!midPlayed && target >= 20 && remaining <= target / 2 && remaining > 8) {
                        voice.play("motivate-mid-${(1..2).random()}")
                        midPlayed = true
                    }
                    // Fires on the first tick at or below 6 seconds, which is remaining 6, and
                    // never at 0.
                    if (!endPlayed && target >= 20 && remaining in 1..6) {
                        voice.play("motivate-end-${(1..2).random()}")
                        endPlayed = true
                    }
                }
                // The phase check keeps completion from being reported when the loop stopped
                // because the phase moved on rather than because time ran out.
                if (remaining <= 0 && phase == TimerPhase.RUNNING) {
                    phase = TimerPhase.FINISHED
                    voice.play("time")
                    onDone()
                }
            }
            else -> Unit
        }
    }

    // Back during a countdown or running timer stands down; otherwise it closes.
    BackHandler {
        // Same rule as the close mark in the header row.
        if (phase == TimerPhase.RUNNING || phase == TimerPhase.COUNTDOWN) onStandDown() else onClose()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Theme.ground)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionLabel("DRILL $drillNumber OF $total", Theme.signalAmber,
                modifier = Modifier.weight(1f))
            Text(
                "✕", color = if (phase == TimerPhase.RUNNING) Theme.alertRed else Theme.boneDim,
                fontSize = 20.sp,
                modifier = Modifier
                    .clickableIf(true) { if (phase == TimerPhase.RUNNING || phase == TimerPhase.COUNTDOWN) onStandDown() else onClose() }
                    .padding(4.dp)
            )
        }
        Spacer(Modifier.height(14.dp))

        // Looping demo clip (silent) — shows the movement being performed.
        if (exercise?.demo != null) {
            DemoLoop(exercise.demo)
        }
        Spacer(Modifier.height(14.dp))

        Text(
            exercise?.name?.uppercase().orEmpty(),
            color = Theme.bone, style = Theme.display(26),
        )
        Spacer(Modifier.height(4.dp))
        SectionLabel(
            "${exercise?.muscleGroup?.uppercase().orEmpty()} · " +
                if (isTime) formatClock(target) + " MINUTES" else "$target REPS",
        )

        Spacer(Modifier.height(16.dp))
        SectionLabel("HOW TO")
        Spacer(Modifier.height(8.dp))
        // Steps are numbered from 1 using their list index.
        exercise?.instructions?.forEachIndexed { i, step ->
            Row(Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.Top) {
                Text("${i + 1}", color = Theme.odGreen, style = Theme.mono(13))
                Spacer(Modifier.width(8.dp))
                Text(step, color = Theme.bone, fontSize = 14.sp)
            }
        }
        exercise?.modification?.let {
            Spacer(Modifier.height(12.dp))
            MMCard(Modifier.fillMaxWidth(), surface = Theme.surfaceRaised, line = Theme.odGreen) {
                Column(Modifier.padding(12.dp)) {
                    SectionLabel("MODIFICATION", color = Theme.odGreen)
                    Spacer(Modifier.height(4.dp))
                    Text(it, color = Theme.bone, fontSize = 13.sp)
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        if (isTime) {
            // IDLE and FINISHED show the full target, COUNTDOWN shows the current digit, and
            // RUNNING and PAUSED show what is left.
            val display = when (phase) {
                TimerPhase.COUNTDOWN -> countdown.toString()
                TimerPhase.RUNNING -> formatClock(remaining)
                TimerPhase.PAUSED -> formatClock(remaining)
                else -> formatClock(target)
            }
            Text(
                display,
                style = Theme.mono(52),
                color = if (phase == TimerPhase.COUNTDOWN) Theme.signalAmber else Theme.bone,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(16.dp))
            when (phase) {
                TimerPhase.IDLE -> PrimaryButton("START TIMER") { phase = TimerPhase.COUNTDOWN }
                // Pausing during the countdown returns to IDLE, so the next START replays the
                // 3-2-1 from the top and reloads remaining from target.
                TimerPhase.COUNTDOWN -> GhostButton("PAUSE") { phase = TimerPhase.IDLE }
                TimerPhase.RUNNING -> GhostButton("PAUSE") { phase = TimerPhase.PAUSED }
                // If remaining is 0 there is nothing left to run, so it falls back to IDLE.
                TimerPhase.PAUSED -> PrimaryButton("RESUME") { phase = if (remaining > 0) TimerPhase.RUNNING else TimerPhase.IDLE }
                TimerPhase.FINISHED -> {}
            }
            if (phase == TimerPhase.RUNNING || phase == TimerPhase.PAUSED) {
                Spacer(Modifier.height(8.dp))
                // Setting FINISHED first ends the timer loop, so no further ticks or onDone call
                // follow the stand-down.
                GhostButton("STAND DOWN (−5 CP)", color = Theme.alertRed) { phase = TimerPhase.FINISHED; onStandDown() }
            }
        } else {
            // Untimed drills complete straight away without any timer.
            PrimaryButton("MARK DONE") { onDone() }
        }

        Spacer(Modifier.height(10.dp))
        GhostButton("SKIP DRILL — HONESTLY") { onSkip() }
        Spacer(Modifier.height(20.dp))
    }
}

/** Technique demo clip, muted, looping. Asset at demos/<demo>.mp4. */
@Composable
private fun DemoLoop(demo: String) {
    val context = LocalContext.current
    // The player is built once per composition of DemoLoop; playWhenReady together with prepare
    // starts playback as soon as the media is ready, and volume 0 keeps it silent.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri("asset:///demos/$demo.mp4"))
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
            playWhenReady = true
            prepare()
        }
    }
    // The Unit key makes this run once, and the player is released when the demo leaves
    // composition.
    DisposableEffect(Unit) { onDispose { player.release() } }
    AndroidView(
        factory = {
            PlayerView(it).apply {
                // The factory runs once to create the view and attach the remembered player; with
                // the controller hidden, the clip cannot be paused from the view.
                this.player = player
                useController = false
                // Match-parent params make the view fill the 190dp box that the modifier sizes,
                // clips to rounded corners and borders.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(190.dp)
            .clip(RoundedCornerShape(Theme.cornerRadius))
            .border(1.dp, Theme.line, RoundedCornerShape(Theme.cornerRadius)),
    )
}
