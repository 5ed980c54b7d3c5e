/*
 * Undoes full-screen player state when a Compose DisposableEffect leaves the composition: dispose
 * clears any orientation lock and makes the system bars visible again.
 */
package com.dalralia.layer.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * On dispose, unlocks the screen orientation and shows the system bars again.
 */
class OrientationRestoreEffect(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        // With a null activity, dispose does nothing.
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            val window = it.window
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
