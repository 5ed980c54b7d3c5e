package com.dalralia.layer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoTextSecondary
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * Accept is the only action. The screen stores nothing itself and just calls onAccept.
 */
@Composable
fun PrivacyScreen(onAccept: () -> Unit) {
    // statusBarsPadding comes before the 24dp padding, which keeps the text clear of the status
    // bar. Arrangement.Center centres the block vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RedjoBackground)
            .statusBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Privacy", color = RedjoWhite, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(16.dp))
        // This is fixed text, so it must be kept in step with what the app stores, sends and
        // shows.
        Text(
            text = "This app only plays the playlists you load. It keeps your last code and list on " +
                "this device, sends anonymous usage events, and shows ads.",
            color = RedjoTextSecondary,
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(24.dp))
        // A 24dp corner radius on a 48dp height gives fully rounded ends.
        Button(
            onClick = onAccept,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = RedjoWhite)
        ) {
            Text(text = "Accept", color = RedjoBackground, fontWeight = FontWeight.Bold)
        }
    }
}
