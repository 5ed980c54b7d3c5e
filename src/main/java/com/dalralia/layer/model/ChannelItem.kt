/*
 * Gson maps one channel of the playlist JSON onto these fields, and each alternate key fills the
 * same field, so "group-title" and "groupTitle" both set groupTitle.
 */
package com.dalralia.layer.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing keys keep those values.
 */
data class ChannelItem(
    @SerializedName("id")          val id: String? = null,
    @SerializedName("name")        val name: String = "",
    @SerializedName(
        value = "group_title",
        alternate = ["group-title", "groupTitle"]
    )                              val groupTitle: String = "General",
    @SerializedName(
        value = "tvg_logo",
        alternate = ["tvg-logo", "logo_url", "logoUrl"]
    )                              val tvgLogo: String = "",
    @SerializedName("servers")     val servers: List<ServerItem> = emptyList()
)
