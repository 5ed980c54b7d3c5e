package com.dalralia.layer

import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem

/**
 * Each case is one destination, and only GroupDetail and Player carry the data their screen needs.
 */
sealed class Screen {
    object Initial    : Screen()
    object Main       : Screen()
    data class GroupDetail(val group: GroupItem) : Screen()
    /**
     * The group's channel list travels with the channel being played, and back
     * returns to the start screen when it was opened there.
     */
    data class Player(
        val channel: ChannelItem,
        val currentGroupChannels: List<ChannelItem>,
        val fromInitial: Boolean = false
    ) : Screen()
    object Privacy    : Screen()
}
