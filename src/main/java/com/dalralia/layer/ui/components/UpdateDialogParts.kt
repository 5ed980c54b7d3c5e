/*
 * Keeps one gray button label as a top-level composable lambda, built once and passed as a slot.
 */
package com.dalralia.layer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val laterLambda: @Composable RowScope.() -> Unit = {
    Text("Later", color = Color.Gray)
}
