package com.lormerix.android.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lormerix.android.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on its host: launches MainActivity under Robolectric on preview data, opens each
 * of the five tabs and leaves a PNG of each under target/screens/. Run by README's start command,
 * not by the test suite.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LormeRixStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val folder = File("target/screens").apply { mkdirs() }
        listOf("Home", "Dispatches", "Projects", "Timesheet", "More").forEach { tab ->
            rule.onNodeWithText(tab, useUnmergedTree = true).performClick()
            rule.waitForIdle()
            save(rule.activity.window.decorView, File(folder, "${tab.lowercase()}.png"))
        }
    }

    private fun save(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
