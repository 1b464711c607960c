package com.lormerix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first; Android throws if an Activity skips it.
        super.onCreate(savedInstanceState)
        setContent {
            LormeRixApp()
        }
    }
}
