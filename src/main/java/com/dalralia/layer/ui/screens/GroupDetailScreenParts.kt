/*
 * Keeps a back-arrow icon as a composable lambda stored once in an object, so every read returns
 * the same instance.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dalralia.layer.ui.theme.RedjoWhite

// Shared composable lambdas used by the group detail screen.
object GroupDetailScreenParts {
    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts, and "Back" is what screen
     * readers announce for it.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = RedjoWhite
        )
    }
}
