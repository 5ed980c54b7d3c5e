/*
 * One stream source of a channel; a missing name falls back to "Server 1".
 */
package com.dalralia.layer.model

import com.google.gson.annotations.SerializedName

data class ServerItem(
    @SerializedName("id")   val id: String? = null,
    @SerializedName("name") val name: String = "Server 1",
    @SerializedName("url")  val url: String = ""
)
