package com.dalralia.layer.util

import android.content.Context
import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.repository.PlaylistRepository
import com.google.gson.Gson

/**
 * The privacy choice, the last code and the last list, kept across starts. The list is stored as
 * its channels, and the groups are built again from them as the repository builds them.
 */
object PlaylistCache {
    private const val PREFS = "playlist_cache"
    private const val KEY_PRIVACY = "privacy_accepted"
    private const val KEY_CODE = "last_code"
    private const val KEY_CHANNELS = "channels"

    private val gson = Gson()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isPrivacyAccepted(context: Context): Boolean = prefs(context).getBoolean(KEY_PRIVACY, false)

    fun setPrivacyAccepted(context: Context, accepted: Boolean) {
        prefs(context).edit().putBoolean(KEY_PRIVACY, accepted).apply()
    }

    fun getLastCode(context: Context): String = prefs(context).getString(KEY_CODE, null).orEmpty()

    fun saveLastCode(context: Context, code: String) {
        prefs(context).edit().putString(KEY_CODE, code).apply()
    }

    // An unreadable cache counts as no cache.
    fun loadGroupsCache(context: Context): List<GroupItem> {
        val json = prefs(context).getString(KEY_CHANNELS, null) ?: return emptyList()
        val channels = runCatching { gson.fromJson(json, Array<ChannelItem>::class.java) }.getOrNull()
        return PlaylistRepository.groupChannels(channels?.toList().orEmpty())
    }

    fun saveGroupsCache(context: Context, groups: List<GroupItem>) {
        prefs(context).edit().putString(KEY_CHANNELS, gson.toJson(groups.flatMap { it.channels })).apply()
    }
}
