/*
 * Bundles the main screen's back icon, search placeholder, search icon and a text label as
 * composable lambdas, each stored once in an object. The label takes a RowScope receiver, so it
 * only fits a Row-shaped content slot. The other three take no receiver and can fill any
 * no-argument composable slot.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.ui.theme.RedjoWhite

// Shared composable lambdas used by the main screen.
object MainScreenParts {
    /**
     * This looks the same as GroupDetailScreenParts.backIcon but is a separate instance, so
     * changing one leaves the other unchanged.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = RedjoWhite
        )
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Search groups...",
            color = Color.Gray,
            fontSize = 13.sp
        )
    }

    /**
     * It is gray at 18 dp, which matches the gray 13 sp placeholder text of the same search field.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "Search",
            modifier = Modifier.size(18.dp),
            tint = Color.Gray
        )
    }

    /**
     * Label of the control that opens the code dialog.
     */
    internal val changeCodeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Change code",
            color = RedjoWhite,
            fontSize = 13.sp
        )
    }
}
