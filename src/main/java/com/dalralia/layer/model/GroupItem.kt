/*
 * Holds one titled group of channels with its logo and a channel count.
 */
package com.dalralia.layer.model

data class GroupItem(
    val title: String,
    val logoUrl: String,
    val channelCount: Int,
    val channels: List<ChannelItem>
)
