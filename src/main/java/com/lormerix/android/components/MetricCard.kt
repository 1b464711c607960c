/*
 * Shows one labelled figure in a FluxCard: the label in small FluxWarm type above the value in
 * large semibold type.
 */
package com.lormerix.android.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.lormerix.android.ui.theme.FluxWarm

/**
 * A card with a small label over one large value.
 */
@Composable
fun MetricCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // FluxCard's column puts 8dp between the label and the value.
    FluxCard(modifier = modifier) {
        Text(text = label, color = FluxWarm, style = MaterialTheme.typography.labelMedium)
        Text(text = value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
    }
}
