/*
 * Renders one row of a lazy channel list by index, highlighting the row whose id matches the
 * current channel's id and passing that row's item to the click callback.
 */
package com.dalralia.layer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalralia.layer.model.ChannelItem

/**
 * LazyColumn item content: draws one channel row, marking the current channel.
 */
class PlayerChannelItemContent(
    private val items: List<ChannelItem>,
    private val currentChannel: ChannelItem,
    private val onChannelSelected: (ChannelItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the bounds of items, or the list lookup throws.
        val item = items[index]
        PlayerChannelRowItem(
            channel = item,
            isSelected = item.id == currentChannel.id,
            onClick = { onChannelSelected(item) }
        )
    }
}
