/*
 * Lays out two text lines for a list row: the title, then a subtitle in the FluxWarm colour, 2dp
 * apart.
 */
package com.lormerix.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.ui.theme.FluxWarm

/**
 * A title over a muted subtitle. The caller's modifier, such as clickable, applies to the whole row.
 */
@Composable
fun ActionRow(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so a clickable passed in covers the full
    // width and also the 4dp vertical padding added after it.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(text = title, style = MaterialTheme.typography.titleSmall)
        Text(text = subtitle, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
    }
}
