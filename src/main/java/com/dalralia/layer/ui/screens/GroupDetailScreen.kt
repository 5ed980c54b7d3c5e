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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalralia.layer.AdsterraBanner
import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoHeaderBg
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * Lists one group's channels in their playlist order. Tapping a row hands that channel to
 * onNavigateToPlayer.
 */
@Composable
fun GroupDetailScreen(
    group: GroupItem,
    onBack: () -> Unit,
    onNavigateToPlayer: (ChannelItem) -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(RedjoBackground)) {
        // The background comes before statusBarsPadding, so the header colour also fills the
        // status bar area while its content sits below it.
        Row(
            modifier = Modifier.fillMaxWidth().background(RedjoHeaderBg).statusBarsPadding().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = GroupDetailScreenParts.backIcon)
            Text(text = group.title, color = RedjoWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the list only the height left after the header and the banner, which
        // keeps the banner at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // No key is given, so rows are tracked by their position.
            items(group.channels) { channel ->
                Text(
                    text = channel.name,
                    color = RedjoWhite,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(RedjoCardBg, RoundedCornerShape(12.dp))
                        .clickable { onNavigateToPlayer(channel) }
                        .padding(14.dp)
                )
            }
        }
        AdsterraBanner()
    }
}
