/*
 * Boots MainActivity under Robolectric with native graphics, so drawing the window produces real
 * pixels, and dumps every on-screen text to stdout before writing the PNG.
 */
package com.dalralia.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the host's part only. Launches MainActivity on a fresh app state, lets it
 * settle, prints the texts on screen and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * The empty rule starts no activity itself; it only gives access to the composition that the
     * scenario below creates.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            // The sleep gives work not tracked by Compose idling time to finish; the second
            // waitForIdle then lets the resulting recomposition settle.
            Thread.sleep(2000)
            compose.waitForIdle()
            // An empty substring matches any node with a Text property, and each node may carry
            // several text entries.
            compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
                .forEach { println("SCREEN: $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The target directory must already exist relative to the working directory; PNG
                // ignores the quality argument.
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
