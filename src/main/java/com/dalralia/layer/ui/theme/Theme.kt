/*
 * Wraps composable content in MaterialTheme with one fixed dark colour scheme built from the
 * palette.
 */
package com.dalralia.layer.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Colour roles not listed here keep the defaults of darkColorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = RedjoWhite,
    onPrimary = RedjoBackground,
    secondary = RedjoPillBg,
    background = RedjoBackground,
    onBackground = RedjoWhite,
    surface = RedjoCardBg,
    onSurface = RedjoWhite
)

@Composable
fun RedjoTheme(
    content: @Composable () -> Unit
) {
    // No typography or shapes are passed, so the Material defaults apply.
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
