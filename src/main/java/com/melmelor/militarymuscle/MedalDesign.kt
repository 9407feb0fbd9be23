package com.melmelor.militarymuscle

import androidx.compose.ui.graphics.Color

/** Design of a single medal: ribbon, pendant shape and glyph. */
data class MedalDesign(
    /** Ribbon stripes as (weight, color) pairs. */
    val ribbon: List<Pair<Float, Color>>,
    val shape: Pendant,
    val glyph: String,
)
