package com.dalralia.layer.util

/**
 * Describes the latest available app version and whether updating is forced.
 */
data class UpdateConfig(
    val min_version_code: Int = 1,
    val latest_version_code: Int = 1,
    val latest_version_name: String = "1.0.0",
    val force_update: Boolean = false,
    val update_title: String = "Update Available",
    val update_notes: String = "",
    val apk_url: String = ""
)
