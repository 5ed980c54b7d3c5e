/*
 * Shows a modal prompt for an app update described by an UpdateConfig. The caller keeps all the
 * state: it passes whether a download is running and how far it has got, and it receives clicks
 * through the two callbacks. When the config forces the update, this composable gives no way to
 * dismiss the dialog. While a download runs, the update button is disabled and progress feedback
 * appears.
 */
package com.dalralia.layer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoSearchBg
import com.dalralia.layer.ui.theme.RedjoWhite
import com.dalralia.layer.util.UpdateConfig

/**
 * Holds no state of its own, so it recomposes from whatever isDownloading and downloadProgress the
 * caller passes; downloadProgress is read as a fraction where 1 means done.
 */
@Composable
fun UpdateDialog(
    config: UpdateConfig,
    isDownloading: Boolean,
    downloadProgress: Float,
    onUpdateClick: () -> Unit,
    onDismissClick: () -> Unit
) {
    AlertDialog(
        onDismissRequest = {
            // Only allow dismissing if the update is NOT forced
            if (!config.force_update) onDismissClick()
        },
        title = {
            Text(
                text = config.update_title.takeIf { it.isNotBlank() } ?: "New Update Available! 🚀",
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The version name is inserted as given, so an empty latest_version_name still
                // produces this sentence with a blank gap.
                Text(
                    text = "Version ${config.latest_version_name} is now available.",
                    color = Color.LightGray,
                    fontSize = 14.sp
                )
                
                // The notes and their spacer are skipped together when the notes are empty or
                // whitespace, so no stray 8dp gap is left above the progress area.
                if (config.update_notes.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = config.update_notes,
                        color = RedjoWhite.copy(alpha = 0.9f),
                        fontSize = 13.sp
                    )
                }

                if (isDownloading) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The progress lambda lets the indicator read the current value each time it
                    // draws.
                    LinearProgressIndicator(
                        progress = { downloadProgress },
                        modifier = Modifier.fillMaxWidth(),
                        color = RedjoWhite,
                        trackColor = RedjoSearchBg
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The percentage is truncated, not rounded: 0.456 becomes 45.6, and toInt
                    // gives 45. So 100% appears only when progress reaches 1.0 exactly.
                    Text(
                        text = "Downloading update... ${(downloadProgress * 100).toInt()}%",
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onUpdateClick,
                enabled = !isDownloading,
                colors = ButtonDefaults.buttonColors(
                    containerColor = RedjoWhite
                ),
                shape = RoundedCornerShape(16.dp)
            ) {
                // The label follows the disabled state so the greyed-out button shows why it can't
                // be pressed, and while disabled it cannot start a second download mid-transfer.
                Text(
                    if (isDownloading) "Downloading..." else "Update Now",
                    color = RedjoBackground,
                    fontWeight = FontWeight.Bold
                )
            }
        },
        dismissButton = {
            if (!config.force_update && !isDownloading) {
                // Shown only when the update is optional and no download is running, so this
                // button cannot close the dialog during a transfer.
                TextButton(onClick = onDismissClick, content = laterLambda)
            }
        },
        containerColor = RedjoCardBg,
        titleContentColor = RedjoWhite,
        textContentColor = RedjoWhite,
        shape = RoundedCornerShape(20.dp)
    )
}
