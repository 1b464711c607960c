/*
 * Starts the app by setting its Compose content to LormeRixApp inside LormeRixTheme, so the theme
 * covers every screen.
 */
package com.lormerix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.lormerix.android.ui.theme.LormeRixTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LormeRixTheme { LormeRixApp() }
        }
    }
}
