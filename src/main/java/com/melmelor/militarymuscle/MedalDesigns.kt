/*
 * Maps a medal id string to a fixed ribbon, pendant shape and glyph. Any id not listed falls back
 * to a single olive stripe on a disc. Ribbon weights are relative to their sum. For example,
 * "week-one" has weights 2+1+2=5, so its amber stripe takes one fifth of the ribbon's width. A
 * ribbon with a single entry is one solid colour.
 */
package com.melmelor.militarymuscle

import androidx.compose.ui.graphics.Color

/** Design per medal id; unknown ids get a plain olive disc. */
object MedalDesigns {
    private val bone = Theme.bone
    private val amber = Theme.signalAmber
    private val dark = Theme.ground
    /**
     * Extra colours are written as ARGB hex with full alpha (FF) and are mixed with the shared
     * Theme colours below.
     */
    private val crimson = Color(0xFF8C2B1E)
    private val purple = Color(0xFF5C2A57)
    private val navy = Color(0xFF2E4A7D)
    private val teal = Color(0xFF2E6E7D)
    private val paleBlue = Color(0xFF7FB2D9)
    private val deepBlue = Color(0xFF5E93C4)
    private val olive = Theme.odGreenDeep
    private val paper = Color(0xFFF2EFE3)

    /**
     * Matching is exact and case-sensitive, so a value such as "Streak-7" gets the default olive
     * disc. Each call builds a new MedalDesign rather than returning a cached one.
     */
    fun forId(id: String): MedalDesign = when (id) {
        "first-blood" -> MedalDesign(
            ribbon = listOf(1f to bone, 7f to purple, 1f to bone),
            shape = Pendant.HEART, glyph = "◆",
        )
        "clean-sweep" -> MedalDesign(
            ribbon = listOf(1f to crimson, 6f to paper, 1f to crimson),
            shape = Pendant.CROSS, glyph = "✓",
        )
        "perfect" -> MedalDesign(
            ribbon = listOf(1f to deepBlue),
            shape = Pendant.HEX, glyph = "♛",
        )
        "week-one" -> MedalDesign(
            ribbon = listOf(2f to olive, 1f to amber, 2f to olive),
            shape = Pendant.DISC, glyph = "1",
        )
        "streak-14" -> MedalDesign(
            ribbon = listOf(1f to amber, 2f to crimson, 1f to dark, 2f to crimson, 1f to amber),
            shape = Pendant.STAR, glyph = "14",
        )
        "no-man-left" -> MedalDesign(
            ribbon = listOf(1f to bone, 3f to teal, 1f to bone),
            shape = Pendant.CROSS, glyph = "↩",
        )
        "graduate" -> MedalDesign(
            ribbon = listOf(1f to paleBlue),
            shape = Pendant.STAR, glyph = "★",
        )
        "halfway" -> MedalDesign(
            ribbon = listOf(2f to crimson, 1f to bone, 3f to navy, 1f to bone, 2f to crimson),
            shape = Pendant.STAR, glyph = "",
        )
        "streak-7" -> MedalDesign(
            ribbon = listOf(1f to amber, 4f to crimson, 1f to amber),
            shape = Pendant.STAR, glyph = "7",
        )
        else -> MedalDesign(listOf(1f to olive), Pendant.DISC, "")
    }
}
