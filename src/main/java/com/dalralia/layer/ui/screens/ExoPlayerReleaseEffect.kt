package com.dalralia.layer.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Releases the player when the effect is disposed.
 */
class ExoPlayerReleaseEffect(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // After release the player cannot be reused; the composable must build a new one.
        exoPlayer.release()
    }
}
