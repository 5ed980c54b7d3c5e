/*
 * Keeps a dialog's fixed text as top-level composable lambdas, each built once so callers can pass
 * the same instance as a slot.
 */
package com.dalralia.layer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.dalralia.layer.ui.theme.RedjoBackground

internal val hintLambda: @Composable () -> Unit = {
    Text("e.g. 1010 or http://...", color = Color.Gray)
}

internal val cancelLambda: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.LightGray)
}

/**
 * The RowScope receiver matches the content slot type of Material 3 buttons; the hint above has
 * none.
 */
internal val loadLambda: @Composable RowScope.() -> Unit = {
    Text("Load", color = RedjoBackground, fontWeight = FontWeight.Bold)
}
