/*
 * Supplies a gray field label and the content of a demo-loading button as composable lambdas, each
 * stored once in an object so every read returns the same instance. The button content takes a
 * RowScope receiver, so it can only be invoked inside a Row-shaped scope such as a Material
 * button's content slot. The label takes no receiver and fits any no-argument composable slot.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.ui.theme.RedjoWhite

// Shared composable lambdas used by the initial screen.
object InitialScreenParts {
    internal val sourceLabel: @Composable () -> Unit = {
        Text(text = "Playlist Source", color = Color.Gray)
    }

    /**
     * The 8 dp spacer separates the 18 dp icon from the label text. "Demo" is the icon's
     * screen-reader text.
     */
    internal val demoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Tv,
            contentDescription = "Demo",
            modifier = Modifier.size(18.dp),
            tint = RedjoWhite
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Load demo channels",
            color = RedjoWhite,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
