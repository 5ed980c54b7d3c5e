package com.dalralia.layer.repository

import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.model.PlaylistResponse
import com.dalralia.layer.model.ServerItem
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * An http(s) address is an M3U playlist; anything else is a code that the playlist server
 * answers with JSON in the shape of PlaylistResponse.
 */
object PlaylistRepository {
    // The playlist server's address for a code; the default is the stand-in of stubs/.
    var codeUrl = "http://localhost:8765/codes/%s.json"

    /**
     * One client and one Gson serve every load, so all fetches share the client's connection pool.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    // The attributes come before the first comma outside quotes; the name follows it.
    private val extInf = Regex("""^#EXTINF:((?:[^,"]|"[^"]*")*),(.*)$""", RegexOption.IGNORE_CASE)
    /**
     * Attribute values are read only from the text before the name's comma.
     */
    private val groupTitleAttribute = attributeRegex("group-title")
    private val tvgLogoAttribute = attributeRegex("tvg-logo")

    /**
     * fetch blocks, so the whole load runs on the IO dispatcher. Network, HTTP and parse failures
     * all come back as a failed Result instead of being thrown.
     */
    suspend fun loadPlaylist(codeOrUrl: String): Result<List<GroupItem>> = withContext(Dispatchers.IO) {
        runCatching {
            val isUrl = codeOrUrl.startsWith("http://", true) || codeOrUrl.startsWith("https://", true)
            // A code is put into codeUrl's %s as given; for example, "1010" ends in
            // codes/1010.json.
            val body = fetch(if (isUrl) codeOrUrl else codeUrl.format(codeOrUrl))
            val channels = if (isUrl) {
                parseM3u(body)
            } else {
                // A null body parse, or a missing playlist or channels field, ends in error(),
                // which runCatching turns into a failure.
                gson.fromJson(body, PlaylistResponse::class.java)?.playlist?.channels
                    ?: error("No playlist for code $codeOrUrl")
            }
            groupChannels(channels)
        }
    }

    /**
     * Any status outside the 2xx range throws with the code and the URL.
     */
    private fun fetch(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code} for $url" }
            response.body!!.string()
        }

    /**
     * Each #EXTINF entry with the address on the next non-comment line gives one channel.
     */
    fun parseM3u(text: String): List<ChannelItem> {
        val channels = mutableListOf<ChannelItem>()
        var info: MatchResult? = null
        for (line in text.lineSequence().map { it.trim() }) {
            when {
                // A new #EXTINF replaces one still waiting for its address. An #EXTINF the regex
                // can't match leaves info null, so its address line is dropped.
                line.startsWith("#EXTINF", ignoreCase = true) -> info = extInf.find(line)
                line.isEmpty() || line.startsWith("#") -> Unit
                // Address lines with no #EXTINF before them are skipped.
                info != null -> {
                    val (attributes, name) = info.destructured
                    // Ids come from the position in this list (m3u-0, m3u-1, ...), so they are
                    // unique within one playlist only.
                    channels += ChannelItem(
                        id = "m3u-${channels.size}",
                        name = name.trim(),
                        groupTitle = groupTitleAttribute.find(attributes)?.groupValues?.get(1)?.takeIf { it.isNotBlank() } ?: "General",
                        tvgLogo = tvgLogoAttribute.find(attributes)?.groupValues?.get(1).orEmpty(),
                        servers = listOf(ServerItem(url = line))
                    )
                    // Clearing info makes one #EXTINF give at most one channel.
                    info = null
                }
            }
        }
        return channels
    }

    /**
     * The value is everything up to the next quote; for example, group-title="News" gives News.
     */
    private fun attributeRegex(key: String) = Regex("""$key="([^"]*)"""", RegexOption.IGNORE_CASE)

    /**
     * Groups keep the order in which their titles first appear; a group's logo is its first
     * channel logo.
     */
    fun groupChannels(channels: List<ChannelItem>): List<GroupItem> =
        channels.groupBy { it.groupTitle }.map { (title, items) ->
            GroupItem(
                title = title,
                logoUrl = items.firstOrNull { it.tvgLogo.isNotBlank() }?.tvgLogo.orEmpty(),
                channelCount = items.size,
                channels = items
            )
        }
}
