/*
 * Shows the start screen where the user types a playlist URL or code, or asks for demo channels,
 * and then browses the loaded groups to pick a channel. Loading is left to the caller through
 * callbacks. The screen keeps only two pieces of local state: the text being edited and the title
 * of the one expanded group. The caller supplies groups, isLoading and statusMessage, and each
 * recomposition reads them to choose the button content, the hint line and whether the group list
 * appears.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoSearchBg
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * Picking a channel reports both that channel and the full channel list of its group, so the
 * caller gets the surrounding list along with the choice.
 */
@Composable
fun InitialScreen(
    inputSource: String = "",
    groups: List<GroupItem>,
    isLoading: Boolean,
    statusMessage: String?,
    onLoadCodeOrUrl: (String) -> Unit,
    onLoadDemo: () -> Unit,
    onChannelSelected: (ChannelItem, List<ChannelItem>) -> Unit
) {
    // The remember is keyed on inputSource, so a new value from the caller replaces whatever the
    // user typed. While the value stays the same, edits persist across recompositions.
    var inputSourceState by remember(inputSource) { mutableStateOf(inputSource) }
    // Title of the currently expanded group, or null when all are collapsed
    var expandedGroup by remember { mutableStateOf<String?>(groups.firstOrNull()?.title) }

    // Recomputed only when a different groups list is passed in. It sums each group's channelCount
    // rather than counting channels, so groups reporting 3 and 5 give 8.
    val totalChannels = remember(groups) { groups.sumOf { it.channelCount } }
    // Whitespace-only input is invalid: "  " trims to "", giving false. This flag drives the Load
    // button's enabled state, its click guard and its label colour.
    val isInputValid = inputSourceState.trim().isNotEmpty()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RedjoBackground)
            .statusBarsPadding()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Redjo",
            color = RedjoWhite,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = 12.dp)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A controlled field: every keystroke writes inputSourceState, which recomposes the screen
        // and re-evaluates isInputValid.
        OutlinedTextField(
            value = inputSourceState,
            onValueChange = { inputSourceState = it },
            modifier = Modifier.fillMaxWidth(),
            label = InitialScreenParts.sourceLabel,
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = RedjoWhite,
                unfocusedTextColor = RedjoWhite,
                focusedContainerColor = RedjoSearchBg,
                unfocusedContainerColor = RedjoSearchBg,
                focusedBorderColor = RedjoWhite.copy(alpha = 0.6f),
                unfocusedBorderColor = RedjoWhite.copy(alpha = 0.3f)
            )
        )
        Spacer(modifier = Modifier.height(14.dp))
        Button(
            onClick = {
                if (isInputValid) {
                    // The trimmed text is sent, so stray leading or trailing spaces from pasting
                    // never reach the loader.
                    onLoadCodeOrUrl(inputSourceState.trim())
                }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            enabled = isInputValid && !isLoading,
            colors = ButtonDefaults.buttonColors(
                containerColor = RedjoCardBg,
                disabledContainerColor = RedjoCardBg.copy(alpha = 0.4f)
            )
        ) {
            // While loading, a spinner replaces the label and the button is disabled, so no second
            // load can start from it. The demo button below does not check isLoading.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = RedjoWhite)
            } else {
                // Grey marks empty input. The button is already disabled in that case, so this
                // only changes how it looks.
                Text(
                    text = "Load",
                    color = if (isInputValid) RedjoWhite else Color.Gray,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        OutlinedButton(
            onClick = { onLoadDemo() },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = RedjoWhite
            ),
            border = androidx.compose.foundation.BorderStroke(1.dp, RedjoWhite),
            content = InitialScreenParts.demoButtonContent
        )

        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = when {
                // The cases are checked in order, and a status message wins over the count. For
                // example, a message "Failed" shows "Failed. Load another…" in orange. No message
                // with 12 channels shows "12 channels. …" in light grey. Neither shows the demo
                // hint.
                statusMessage != null -> "$statusMessage. Load another URL/code or demo to replace the list."
                totalChannels > 0 -> "$totalChannels channels. Load another URL/code or demo to replace the list."
                else -> "Try demo channels or enter a valid M3U playlist URL."
            },
            color = if (statusMessage != null) Color(0xFFFF733B) else Color.LightGray,
            fontSize = 13.sp,
            modifier = Modifier.fillMaxWidth()
        )

        // The heading and list are shown only once at least one group exists, so an empty result
        // shows just the controls and the hint.
        if (groups.isNotEmpty()) {
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                text = "Groups",
                color = RedjoWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Inside the Column, fillMaxSize takes the height left below the controls, and only
            // that area scrolls.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Expansion is matched by title, so two groups with the same title open and close
                // together.
                items(groups) { group ->
                    val isExpanded = expandedGroup == group.title
                    Column {
                        Text(
                            text = group.title,
                            color = RedjoWhite,
                            modifier = Modifier.fillMaxWidth().clickable { expandedGroup = if (isExpanded) null else group.title }
                        )
                        if (isExpanded) {
                            // Channel rows are composed in a plain loop inside one lazy item, so
                            // an open group builds all of its rows at once, however long it is.
                            group.channels.forEach { channel ->
                                Text(
                                    text = channel.name,
                                    color = RedjoWhite,
                                    modifier = Modifier.fillMaxWidth().clickable { onChannelSelected(channel, group.channels) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
