package com.dalralia.layer.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoCardBg
import com.dalralia.layer.ui.theme.RedjoHeaderBg
import com.dalralia.layer.ui.theme.RedjoSearchBg
import com.dalralia.layer.ui.theme.RedjoWhite

/**
 * One player for the screen; a new channel or server reuses it with another media item.
 */
@Composable
fun PlayerScreen(
    channel: ChannelItem,
    currentGroupChannels: List<ChannelItem>,
    isPipMode: Boolean,
    onEnterPip: () -> Unit,
    onBack: () -> Unit,
    onChannelSelected: (ChannelItem) -> Unit
) {
    val context = LocalContext.current
    // When the context is not an Activity, activity is null and fullscreen changes only the
    // layout, not the orientation or the system bars.
    val activity = context as? Activity
    // Kept with no keys, so the same player lasts for the screen's whole stay in composition and
    // is handed to the effect keyed on it.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    // Keyed on channel, so switching channels starts again at the first server.
    var serverIndex by remember(channel) { mutableIntStateOf(0) }
    var isFullscreen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // An empty server list or an out-of-range index gives an empty URL.
    val serverUrl = channel.servers.getOrNull(serverIndex)?.url.orEmpty()

    DisposableEffect(exoPlayer) { ExoPlayerReleaseEffect(exoPlayer) }

    // Keyed on the URL, so a new channel or server replaces the media item and starts playback. A
    // recomposition with the same URL does not restart it.
    LaunchedEffect(serverUrl) {
        exoPlayer.setMediaItem(MediaItem.fromUri(serverUrl))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    // Fullscreen locks landscape and hides the system bars; the restore runs when fullscreen ends
    // and when the screen goes.
    DisposableEffect(isFullscreen) {
        if (isFullscreen && activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            // A swipe shows the bars for a moment without leaving fullscreen.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
        // This is returned for every value of isFullscreen, so the restore also runs when
        // fullscreen is turned off.
        OrientationRestoreEffect(activity)
    }

    // In picture-in-picture only the video shows; in fullscreen it fills all below the top bar.
    Column(modifier = Modifier.fillMaxSize().background(if (isPipMode) Color.Black else RedjoBackground)) {
        // In picture-in-picture the header is left out, so only the video remains.
        if (!isPipMode) {
            Row(
                modifier = Modifier.fillMaxWidth().background(RedjoHeaderBg).statusBarsPadding(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack, content = PlayerScreenParts.closeIcon)
                Text(
                    text = channel.name,
                    color = RedjoWhite,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )
                // stop keeps the media item, so prepare reloads the same stream. playWhenReady is
                // still true, so playback resumes.
                IconButton(
                    onClick = { exoPlayer.stop(); exoPlayer.prepare() },
                    content = PlayerScreenParts.refreshIcon
                )
                IconButton(onClick = onEnterPip, content = PlayerScreenParts.pipIcon)
                // The same button toggles fullscreen and swaps its icon to match.
                IconButton(
                    onClick = { isFullscreen = !isFullscreen },
                    content = if (isFullscreen) {
                        PlayerScreenParts.exitFullscreenIcon
                    } else {
                        PlayerScreenParts.fullscreenIcon
                    }
                )
            }
        }
        // factory runs once and attaches the shared player, while update runs on recomposition to
        // hide the controls in picture-in-picture. In picture-in-picture or fullscreen the video
        // takes the remaining height; otherwise it keeps 16:9.
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer } },
            update = { it.useController = !isPipMode },
            modifier = Modifier.fillMaxWidth().background(Color.Black).then(
                if (isPipMode || isFullscreen) Modifier.weight(1f) else Modifier.aspectRatio(16f / 9f)
            )
        )
        // Server chips, the search field and the channel list appear only in the normal layout.
        if (!isPipMode && !isFullscreen) {
            // Chips are shown only when there is a choice, that is, more than one server.
            if (channel.servers.size > 1) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Tapping a chip changes serverIndex, which changes serverUrl and reloads the
                    // stream through the URL-keyed effect.
                    channel.servers.forEachIndexed { index, server ->
                        FilterChip(
                            selected = index == serverIndex,
                            onClick = { serverIndex = index },
                            label = { Text(server.name) },
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = RedjoWhite,
                                selectedContainerColor = RedjoWhite,
                                selectedLabelColor = RedjoBackground
                            )
                        )
                    }
                }
            }
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                placeholder = PlayerScreenParts.searchPlaceholder,
                leadingIcon = PlayerScreenParts.searchIcon,
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = RedjoWhite,
                    unfocusedTextColor = RedjoWhite,
                    focusedContainerColor = RedjoSearchBg,
                    unfocusedContainerColor = RedjoSearchBg
                )
            )
            // Uses the same filter rule as the main screen: a trimmed query, any case. It searches
            // the current group's channels only.
            val filteredChannels = remember(currentGroupChannels, query) {
                currentGroupChannels.filter { it.name.contains(query.trim(), ignoreCase = true) }
            }
            val itemContent = PlayerChannelItemContent(filteredChannels, channel, onChannelSelected)
            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // count and key both read filteredChannels, so indexes line up. The key falls back
                // to the name when id is null.
                items(
                    count = filteredChannels.size,
                    key = PlayerItemsKey({ item -> (item as ChannelItem).id ?: item.name }, filteredChannels),
                    contentType = PlayerItemsContentType(PlayerItemsNullContentType, filteredChannels),
                    itemContent = { index -> itemContent(this, index) }
                )
            }
        }
    }
}

/**
 * One channel of the player's list; the playing one is filled and marked selected.
 */
@Composable
fun PlayerChannelRowItem(channel: ChannelItem, isSelected: Boolean, onClick: () -> Unit) {
    // selectable marks the playing row as selected for accessibility, not only by its fill.
    Text(
        text = channel.name,
        color = if (isSelected) RedjoBackground else RedjoWhite,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) RedjoWhite else RedjoCardBg, RoundedCornerShape(12.dp))
            .selectable(selected = isSelected, onClick = onClick)
            .padding(14.dp)
    )
}
