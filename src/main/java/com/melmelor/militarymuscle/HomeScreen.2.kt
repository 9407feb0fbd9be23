package com.melmelor.militarymuscle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Bottom tab bar: one clickable label per tab, the selected one highlighted.
@Composable
private fun BottomTabs(selectedIndex: Int, onSelect: (Int) -> Unit) {
    // List order fixes each tab's index (TODAY 0, CAMPAIGN 1, RECORD 2). selectedIndex and
    // onSelect use these positions, so reordering changes which tab an index refers to.
    val tabs = listOf("TODAY", "CAMPAIGN", "RECORD")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Theme.surface)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // A selectedIndex outside 0..2 matches no label, so every tab is drawn dimmed.
        tabs.forEachIndexed { i, label ->
            Text(
                text = label,
                style = Theme.sectionLabel,
                color = if (i == selectedIndex) Theme.odGreen else Theme.boneDim,
                modifier = Modifier.clickableIf(true) { onSelect(i) }.padding(8.dp),
            )
        }
    }
}
