/*
 * Renders a short status label as a rounded chip whose text and background both come from one
 * tint.
 */
package com.lormerix.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A pill with the label in the tint over a pale wash of the same tint.
 */
@Composable
fun StatusBadge(
    label: String,
    tint: Color,
) {
    // The background comes before the padding, so the 14% alpha wash fills the padded area as
    // well. RoundedCornerShape(50) means 50 percent corners, which gives round ends at any width.
    Text(
        text = label,
        modifier = Modifier
            .background(tint.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = tint,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}
