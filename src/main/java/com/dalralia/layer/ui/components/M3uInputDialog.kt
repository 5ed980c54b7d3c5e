package com.dalralia.layer.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoSearchBg
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * Load hands on the trimmed text, and does nothing while the field is blank.
 */
@Composable
fun M3uInputDialog(
    initialCode: String,
    onDismiss: () -> Unit,
    onLoad: (String) -> Unit
) {
    // This is keyed on initialCode, so a new initial value resets the field. Otherwise the typed
    // text survives recomposition.
    var code by remember(initialCode) { mutableStateOf(initialCode) }

    // A tap outside or Back calls onDismiss, like Cancel does. Load does not close the dialog
    // itself, so closing is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = "Change code", fontWeight = FontWeight.Bold, color = RedjoWhite) },
        text = {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                placeholder = hintLambda,
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = RedjoWhite,
                    unfocusedTextColor = RedjoWhite,
                    focusedContainerColor = RedjoSearchBg,
                    unfocusedContainerColor = RedjoSearchBg
                )
            )
        },
        confirmButton = {
            Button(
                onClick = { code.trim().takeIf { it.isNotEmpty() }?.let(onLoad) },
                colors = ButtonDefaults.buttonColors(containerColor = RedjoWhite),
                shape = RoundedCornerShape(16.dp),
                content = loadLambda
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelLambda)
        },
        containerColor = RedjoCardBg,
        shape = RoundedCornerShape(20.dp)
    )
}
