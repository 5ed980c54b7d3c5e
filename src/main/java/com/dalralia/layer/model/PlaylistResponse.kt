/*
 * Top level of the parsed playlist; playlist stays null without a "playlist" key.
 */
package com.dalralia.layer.model

import com.google.gson.annotations.SerializedName

data class PlaylistResponse(
    @SerializedName("playlist") val playlist: PlaylistData? = null
)
