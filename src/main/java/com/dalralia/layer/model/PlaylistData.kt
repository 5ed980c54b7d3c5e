/*
 * Wraps the channels array, which is empty when the "channels" key is absent.
 */
package com.dalralia.layer.model

import com.google.gson.annotations.SerializedName

data class PlaylistData(
    @SerializedName("channels") val channels: List<ChannelItem> = emptyList()
)
