package com.dalralia.layer.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.AdsterraBanner
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoHeaderBg
import com.dalralia.layer.ui.theme.RedjoSearchBg
import com.dalralia.layer.ui.theme.RedjoTextSecondary
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * Shows the loaded groups, narrowed by a local search field. The code, the loading flag and all
 * navigation come from the caller.
 */
@Composable
fun MainScreen(
    groups: List<GroupItem>,
    code: String,
    isLoading: Boolean,
    onShowMenu: () -> Unit,
    onChangeCode: () -> Unit,
    onNavigateToDetail: (GroupItem) -> Unit
) {
    // With plain remember, the query is lost when the screen leaves composition or the activity is
    // recreated.
    var query by remember { mutableStateOf("") }
    // Groups whose title holds the query, ignoring case and surrounding spaces.
    val filteredGroups = remember(groups, query) {
        // A blank query keeps every group, since every title contains the empty string.
        groups.filter { it.title.contains(query.trim(), ignoreCase = true) }
    }

    Column(modifier = Modifier.fillMaxSize().background(RedjoBackground)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(RedjoHeaderBg).statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This arrow calls onShowMenu rather than navigating back.
            IconButton(onClick = onShowMenu, content = MainScreenParts.backIcon)
            // weight(1f) takes the leftover width, so Change code stays at the right edge.
            Text(
                text = "Code: $code",
                color = RedjoWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = onChangeCode, content = MainScreenParts.changeCodeLabel)
        }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = MainScreenParts.searchPlaceholder,
            leadingIcon = MainScreenParts.searchIcon,
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = RedjoWhite,
                unfocusedTextColor = RedjoWhite,
                focusedContainerColor = RedjoSearchBg,
                unfocusedContainerColor = RedjoSearchBg
            )
        )
        // The spinner is shown above the list, and the current groups stay visible while loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally),
                color = RedjoWhite
            )
        }
        // weight(1f) lets the list fill the space between the search field and the banner.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The list shows filteredGroups, not groups, so a search hides non-matching groups
            // without changing the data.
            items(filteredGroups) { group ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(RedjoCardBg, RoundedCornerShape(12.dp))
                        .clickable { onNavigateToDetail(group) }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = group.title, color = RedjoWhite, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // channelCount is the size of the group's channel list from groupChannels.
                    Text(text = "${group.channelCount} channels", color = RedjoTextSecondary, fontSize = 13.sp)
                }
            }
        }
        // The banner sits below the weighted list, so it always stays on screen.
        AdsterraBanner()
    }
}
