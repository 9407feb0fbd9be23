/*
 * Loads the bundled JSON workout program once when the activity is created and builds a progress
 * store and a voice coach for this activity. It hands all three to a Compose root that shows
 * either the enlistment screen or the home screen. The root keeps an enlisted flag in Compose
 * state and sets it after enlistment, so recomposition switches to the home screen. The
 * voice-coach flag comes from stored settings and defaults to on when the store has none.
 */
package com.melmelor.militarymuscle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.melmelor.militarymuscle.core.Program
import com.melmelor.militarymuscle.core.ProgramLoader
import com.melmelor.militarymuscle.core.ProgramService
import com.melmelor.militarymuscle.core.Tier

class MainActivity : ComponentActivity() {
    private lateinit var store: ProgressStore
    private lateinit var voice: SergeantVoice
    private lateinit var program: Program

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before the base onCreate so that it is in place when the window is set
        // up.
        setTheme(R.style.Theme_MilitaryMuscle)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        store = ProgressStore(this)
        voice = SergeantVoice(this)
        // The whole asset is read into one string, and use closes the reader. If the asset is
        // missing, open throws and activity creation fails.
        val json = assets.open("discipline-28.json").bufferedReader().use { it.readText() }
        program = ProgramLoader.load(json)
        setContent {
            Surface(modifier = Modifier.fillMaxSize().background(Theme.ground), color = Theme.ground) {
                AppRoot(program, store, voice)
            }
        }
    }

    /**
     * Halts any speech in progress once the activity is no longer visible.
     */
    override fun onStop() { super.onStop(); voice.stop() }
}

/** enlisted? → Home, else → Enlistment */
@Composable
fun AppRoot(program: Program, store: ProgressStore, voice: SergeantVoice) {
    val service = remember { ProgramService(program) }
    // remember captures the store value only on the first composition, so the flag changes
    // afterwards only through the assignment in onEnlist.
    var enlisted by remember { mutableStateOf(store.hasEnlisted) }
    LaunchedEffect(Unit) { voice.isEnabled = store.settings?.voiceCoach ?: true }

    if (!enlisted) {
        // Settings are read again after enlist so that the voice flag matches whatever the store
        // holds once enlistment is saved.
        val onEnlist: (Tier, String) -> Unit = { tier, name ->
            store.enlist(tier, name)
            voice.isEnabled = store.settings?.voiceCoach ?: true
            enlisted = true
        }
        EnlistmentScreen(voice, onEnlist)
    } else {
        HomeScreen(program, service, store, voice)
    }
}
