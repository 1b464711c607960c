/*
 * Draws the three-line heading at the top of the sign-in screen and of each list tab, with 4dp
 * between the lines.
 */
package com.lormerix.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormerix.android.ui.theme.FluxWarm

/**
 * A screen heading: a small eyebrow line, the title, then a muted subtitle.
 */
@Composable
fun FluxSectionHeader(
    eyebrow: String,
    title: String,
    subtitle: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Kotlin's uppercase ignores the locale, so an eyebrow such as "Field Ops" always shows as
        // "FIELD OPS", in the primary colour.
        Text(
            text = eyebrow.uppercase(),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // The title is the only bold line and uses the largest type, placed between the two
        // smaller lines.
        Text(text = title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(text = subtitle, color = FluxWarm, style = MaterialTheme.typography.bodyMedium)
    }
}
