/*
 * Groups the player's icons for entering and exiting fullscreen, closing, picture-in-picture,
 * refresh and search, plus a search placeholder, as composable lambdas each stored once in an
 * object. None takes a receiver, so each can fill any no-argument composable slot. Tints differ by
 * member: exit-fullscreen uses Color.White, the search pair uses gray, and the remaining icons use
 * RedjoWhite.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.ui.theme.RedjoWhite

// Shared composable lambdas used by the player screen.
object PlayerScreenParts {
    /**
     * Its description "Exit Fullscreen" tells screen readers it differs from fullscreenIcon, whose
     * description is "Full Screen".
     */
    internal val exitFullscreenIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.FullscreenExit,
            contentDescription = "Exit Fullscreen",
            tint = Color.White
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            tint = RedjoWhite
        )
    }

    internal val fullscreenIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Fullscreen,
            contentDescription = "Full Screen",
            tint = RedjoWhite
        )
    }

    internal val pipIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PictureInPicture,
            contentDescription = "Picture in Picture",
            tint = RedjoWhite
        )
    }

    /**
     * Among the RedjoWhite icons, only refresh sets an explicit 24 dp size. The others leave their
     * size to Icon's default.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier.size(24.dp),
            tint = RedjoWhite
        )
    }

    /**
     * Placeholder for the player's search field. It is kept in step with searchIcon's gray styling.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Search...",
            color = Color.Gray,
            fontSize = 13.sp
        )
    }

    /**
     * This is identical to MainScreenParts.searchIcon but is a separate instance, so either can
     * change alone. At 18 dp it stays smaller than the 24 dp refresh icon.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "Search",
            modifier = Modifier.size(18.dp),
            tint = Color.Gray
        )
    }
}
