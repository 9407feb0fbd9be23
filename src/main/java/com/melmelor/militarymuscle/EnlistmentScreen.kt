/*
 * Runs a four-page onboarding flow in Compose: EnlistmentScreen keeps the page index, the typed
 * call sign and the chosen tier in remembered state, and uses the index to pick both the page body
 * and its bottom button. Each change of index restarts an effect that plays that page's prompt
 * through SergeantVoice. The call sign button turns the name into a roast clip key and queues it
 * ahead of the tier prompt. The last button plays a closing clip and passes the tier and name to
 * onBegin, while the private composables only draw their page and report edits back through
 * callbacks.
 */
package com.melmelor.militarymuscle

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmelor.militarymuscle.core.Tier

/**
 * Enlistment onboarding: ENLIST → HOW IT WORKS → CALL SIGN → INTENSITY. */
@Composable
fun EnlistmentScreen(voice: SergeantVoice, onBegin: (Tier, String) -> Unit) {
    // The buttons only ever add one to page, so it runs 0, 1, 2, 3, and page 3 is served by the
    // else branches below.
    var page by remember { mutableStateOf(0) }
    // Holds the call sign as CallSign hands it back, already uppercased; empty means none was
    // typed.
    var name by remember { mutableStateOf("") }
    // Defaults to SOLDIER, so BEGIN passes SOLDIER if no card is tapped.
    var tier by remember { mutableStateOf(Tier.SOLDIER) }
    // Keyed on page, so this runs on first composition (welcome clip) and again on every page
    // change, playing that page's prompt. A call sign's roast has already queued the tier prompt.
    LaunchedEffect(page) {
        when (page) {
            0 -> voice.play("onboard-welcome")
            1 -> voice.play("onboard-how")
            2 -> voice.play("onboard-name-prompt")
            // Uses the same emptiness test as the NEXT handler, which trims before checking: a
            // name of only spaces trims to "", queues no roast, and is blank here, so the tier
            // prompt still plays exactly once.
            3 -> if (name.isBlank()) voice.play("onboard-tier-prompt")
        }
    }
    Column(
        Modifier.fillMaxSize().background(Theme.ground).systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives the page body all height left over after the button and the dots, which
        // keeps those two pinned at the bottom.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (page) {
                0 -> Pitch()
                1 -> HowItWorks()
                2 -> CallSign(name) { name = it }
                else -> TierPage(tier) { tier = it }
            }
        }
        Column(Modifier.padding(horizontal = 28.dp).padding(bottom = 10.dp), horizontalAlignment = Alignment.Start) {
            when (page) {
                0 -> PrimaryButton("ENLIST") { page = 1 }
                1 -> PrimaryButton("UNDERSTOOD") { page = 2 }
                2 -> PrimaryButton("NEXT") {
                    // Lowercasing undoes the uppercase applied in CallSign. Typing "Louie" stores
                    // "LOUIE", so id is "louie", the table maps it to "loui", and the queue
                    // becomes "roast-name-loui" then "onboard-tier-prompt". A name missing from
                    // the table, such as "MIKE", is used as is: "roast-name-mike".
                    val id = name.trim().lowercase()
                    val nicks = mapOf("louie" to "loui", "lou" to "loui", "david" to "dave",
                        "frankie" to "frank", "sammy" to "sam", "nat" to "natalie",
                        "ant" to "anthony", "tone" to "tony")
                    if (id.isNotEmpty()) {
                        val resolved = nicks[id] ?: id
                        voice.play(listOf("roast-name-$resolved", "onboard-tier-prompt"))
                    }
                    // Advances whether or not a name was given; only the audio queued differs.
                    page = 3
                }
                else -> PrimaryButton("BEGIN DISCIPLINE 28") {
                    // The closing clip is requested before onBegin, and the name goes out as
                    // stored: uppercased, untrimmed and possibly empty.
                    voice.play("onboard-enlisted"); onBegin(tier, name)
                }
            }
        }
        Row(Modifier.padding(top = 14.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // One dot per page; the dot whose index equals page is drawn green and the rest in the
            // line colour.
            for (i in 0 until 4) {
                Box(Modifier.size(8.dp).clip(CircleShape)
                    .background(if (i == page) Theme.odGreen else Theme.line))
            }
        }
    }
}

/**
 * Splash page with the seal image, title and tagline, centred both ways in the space
 * EnlistmentScreen gives it.
 */
@Composable
private fun Pitch() {
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.seal), contentDescription = "Military Muscle", modifier = Modifier.size(128.dp))
        Spacer(Modifier.height(14.dp))
        Text("MILITARY\nMUSCLE", color = Theme.bone, textAlign = TextAlign.Center,
            lineHeight = 46.sp, style = Theme.display(44))
        Spacer(Modifier.height(12.dp))
        SectionLabel("28 DAYS. NO GYM. NO EXCUSES.")
        Spacer(Modifier.height(10.dp))
        Text("One clear mission a day. About 20 minutes.\nAny age, any starting point.", color = Theme.boneDim,
            fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
private fun HowItWorks() {
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 40.dp), horizontalAlignment = Alignment.Start) {
        Text("HOW IT WORKS", color = Theme.bone, style = Theme.display(26))
        Spacer(Modifier.height(24.dp))
        // Each pair is a heading and its body text; destructuring splits them into t and b, and
        // each pair becomes one labelled block with 20dp of space below it.
        listOf(
            "ONE MISSION A DAY" to "A 28-day campaign of short bodyweight circuits. No equipment. Rest days included.",
            "THE SERGEANT GUIDES YOU" to "Every drill is demonstrated and announced. The mission runs itself — drill, rest, next drill. Hands free.",
            "HONESTY OVER PERFECTION" to "Can't do a drill? Skip it honestly — showing up is the discipline. Your streak survives one miss a week.",
            "EARN YOUR RECORD" to "Commendation points, medals, and a service record you can be proud of. Quitting mid-drill costs you.",
        ).forEach { (t, b) ->
            Column(Modifier.padding(bottom = 20.dp), horizontalAlignment = Alignment.Start) {
                SectionLabel(t, Theme.bone)
                Spacer(Modifier.height(4.dp))
                Text(b, color = Theme.boneDim, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Stateless field: the text shown is whatever the caller passes in, and edits go back only through
 * onValueChange.
 */
@Composable
private fun CallSign(value: String, onValueChange: (String) -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 40.dp), horizontalAlignment = Alignment.Start) {
        Text("YOUR CALL SIGN", color = Theme.bone, style = Theme.display(26))
        Spacer(Modifier.height(10.dp))
        Text("What should the sergeant call you?", color = Theme.boneDim, fontSize = 13.sp)
        Spacer(Modifier.height(14.dp))
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(Theme.cornerRadius)).background(Theme.surface)
                .border(1.dp, Theme.line, RoundedCornerShape(Theme.cornerRadius)).padding(14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every edit is uppercased before being passed out, so the stored call sign is always
            // uppercase. The decorationBox draws the placeholder only while value is empty and
            // then draws the real field over it in the same box.
            BasicTextField(value, { onValueChange(it.uppercase()) }, Modifier.fillMaxWidth(),
                textStyle = androidx.compose.ui.text.TextStyle(color = Theme.bone, fontSize = 16.sp, fontWeight = FontWeight.Bold),
                singleLine = true, cursorBrush = SolidColor(Theme.odGreen),
                decorationBox = { inner ->
                    if (value.isEmpty()) Text("CALL SIGN (OPTIONAL)", color = Theme.boneDim, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    inner()
                })
        }
        Spacer(Modifier.height(12.dp))
        Text("Leave it blank and you're SOLDIER. Change it any time on your Service Record.",
            color = Theme.boneDim, fontSize = 13.sp)
    }
}

/**
 * Shows the three tiers as cards in a fixed order; the caller owns the selection and gets taps
 * back through onTierChange.
 */
@Composable
private fun TierPage(tier: Tier, onTierChange: (Tier) -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 40.dp), horizontalAlignment = Alignment.Start) {
        Text("CHOOSE YOUR INTENSITY", color = Theme.bone, style = Theme.display(24))
        Spacer(Modifier.height(16.dp))
        listOf(
            Tier.RECRUIT to "Easier variants · longer rests (60s)",
            Tier.SOLDIER to "The standard program (45s rests)",
            Tier.VETERAN to "Higher targets · shorter rests (30s)",
        ).forEach { (t, sub) ->
            val selected = t == tier
            // A card counts as selected when its tier equals the one passed in. Selected cards get
            // the raised surface, a 2dp green border and a green title; the others get the plain
            // surface, a 1dp line border and a bone-coloured title.
            MMCard(
                Modifier.fillMaxWidth().padding(bottom = 10.dp).clickableIf(true) { onTierChange(t) },
                surface = if (selected) Theme.surfaceRaised else Theme.surface,
                line = if (selected) Theme.odGreen else Theme.line,
                borderWidth = if (selected) 2.dp else 1.dp,
            ) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
                    Text(t.displayName, color = if (selected) Theme.odGreen else Theme.bone,
                        style = Theme.sectionLabel.copy(fontSize = 15.sp))
                    Spacer(Modifier.height(4.dp))
                    Text(sub, color = Theme.boneDim, fontSize = 13.sp)
                }
            }
        }
        // This weighted spacer takes the leftover height and pushes the disclaimer to the bottom
        // of the page area.
        Spacer(Modifier.weight(1f))
        Text("Not medical advice. Consult a physician before starting a new exercise program.",
            color = Theme.boneDim, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
    }
}
