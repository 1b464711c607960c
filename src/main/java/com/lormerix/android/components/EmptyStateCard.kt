package com.lormerix.android.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lormerix.android.ui.theme.FluxWarm

/**
 * A card holding one muted message, shown where a list or record is missing.
 */
@Composable
fun EmptyStateCard(
    message: String,
    modifier: Modifier = Modifier,
) {
    FluxCard(modifier = modifier) {
        Text(text = message, color = FluxWarm, style = MaterialTheme.typography.bodyLarge)
    }
}
