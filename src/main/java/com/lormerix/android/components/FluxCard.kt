/*
 * Provides the shared card surface. EmptyStateCard, MetricCard and the screens' record cards fill
 * it with their own column of children.
 */
package com.lormerix.android.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormerix.android.ui.theme.FluxLine

/**
 * A full-width surface card; the content is a column with 8dp between its children.
 */
@Composable
fun FluxCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes before fillMaxWidth, so a width or padding passed in acts on the
    // outer card. The 1dp FluxLine border and the 16dp corners stay fixed.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, FluxLine),
    ) {
        // The inner column starts from a fresh Modifier, so the caller's modifier never reaches
        // the 16dp inset. Because the content runs in ColumnScope, children can use weight and
        // align.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}
