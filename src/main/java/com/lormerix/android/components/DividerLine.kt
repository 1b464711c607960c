/*
 * A horizontal divider in the FluxLine colour, the same colour FluxCard borders use.
 */
package com.lormerix.android.components

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.lormerix.android.ui.theme.FluxLine

@Composable
fun DividerLine() {
    HorizontalDivider(color = FluxLine)
}
