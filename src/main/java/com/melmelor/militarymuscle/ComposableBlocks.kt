/*
 * Fixed pieces of Compose UI, stored as lambdas with a ColumnScope receiver so a caller can run
 * them inside its own Column. They are grouped in nested objects, take no parameters, keep no
 * state and need no call order. Each draws constant text in Theme colors, and most use
 * SectionLabel for headings.
 */
package com.melmelor.militarymuscle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableBlocks {
    object OverlaysKt {
        /**
         * Renders three rule entries, each as a padded column with a label in Theme.bone over body
         * text in Theme.boneDim. With three entries, the index check draws two divider lines.
         */
        internal val streakRules: @Composable ColumnScope.() -> Unit = {
            val entries = listOf("HOW IT COUNTS" to "Finish a mission and the day is on the board. Days back to back build the streak.",
                "MISS ONE" to "One missed day a week is shielded automatically. The streak keeps counting \u2014 you don't even have to ask.",
                "MISS MORE" to "The streak PAUSES. It never resets to zero. Finish any mission and it picks up exactly where it stopped.")
            entries.forEachIndexed { i, entry ->
                Column(Modifier.padding(14.dp)) {
                    SectionLabel(entry.first, Theme.bone)
                    Spacer(Modifier.height(3.dp))
                    Text(entry.second, color = Theme.boneDim, fontSize = 13.sp)
                }
                // Divider between entries, not after the last one
                if (i < entries.size - 1) Box(Modifier.fillMaxWidth().height(1.dp).background(Theme.line))
            }
        }
        /**
         * The column fills the available width so that horizontal centering puts the label, quote
         * and sign-off in the middle of the caller's column rather than at its left edge.
         */
        internal val sergeantQuote: @Composable ColumnScope.() -> Unit = {
            Column(
                Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SectionLabel("SGT. BROCK", Theme.alertRed)
                Spacer(Modifier.height(10.dp))
                // TextAlign.Center is still needed: the column centers the text box, but the three
                // lines split by newlines would otherwise sit left-aligned inside it.
                Text(
                    "\u201cLeaving already, recruit?!\nThe couch called and you ANSWERED!\nTomorrow you owe me DOUBLE.\u201d",
                    color = Theme.bone, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(10.dp))
                SectionLabel("DISMISSED.", Theme.alertRed)
            }
        }
    }
    object HomeScreenKt {
        /**
         * A single padded line of warning text, with no label or spacer.
         */
        internal val storageWarning: @Composable ColumnScope.() -> Unit = {
            Text(
                "Couldn't save to this device. Free up storage \u2014 your last mission may not survive a restart.",
                modifier = Modifier.padding(12.dp), color = Theme.bone, fontSize = 13.sp
            )
        }
    }
}
