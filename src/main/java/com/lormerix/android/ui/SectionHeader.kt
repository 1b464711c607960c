/*
 * Renders a section title in semibold titleMedium over a FluxWarm subtitle. It is a smaller form
 * of FluxSectionHeader without the eyebrow.
 */
package com.lormerix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormerix.android.ui.theme.FluxWarm

/**
 * A list section's title with one muted line under it.
 */
@Composable
fun SectionHeader(title: String, subtitle: String) {
    // The 4dp top padding adds space above the title on top of any spacing the container uses. The
    // two lines sit 2dp apart.
    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(text = subtitle, color = FluxWarm, style = MaterialTheme.typography.bodySmall)
    }
}
