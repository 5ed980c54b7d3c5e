/*
 * Unit tests for PlaylistRepository's M3U parsing, channel grouping and playlist loading, each
 * calling its object-level functions directly. The load test reassigns the shared codeUrl to a
 * local MockWebServer, so it relies on that field being read on each load call.
 */
package com.dalralia.layer

import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.repository.PlaylistRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric, so that android.os classes that OkHttp and Kotlin touch are the sandbox's.
@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {

    @Test
    fun m3uEntriesTakeNameGroupLogoAndTheirUrlLine() {
        // The input has an address before any #EXTINF, a quoted attribute holding a comma, an
        // #EXTVLCOPT line and a blank line before a URL; only the two #EXTINF entries should yield
        // channels.
        val channels = PlaylistRepository.parseM3u(
            """
            #EXTM3U
            http://orphan.example/no-extinf
            #EXTINF:-1 tvg-logo="http://l/a.png" group-title="News, World",Channel, One
            #EXTVLCOPT:http-user-agent=x
            http://s/one.m3u8
            #EXTINF:-1,Two

            http://s/two.m3u8
            """.trimIndent()
        )
        assertEquals(listOf("Channel, One", "Two"), channels.map { it.name })
        // A missing group-title falls back to General, and a missing tvg-logo to an empty string.
        assertEquals(listOf("News, World", "General"), channels.map { it.groupTitle })
        assertEquals(listOf("http://l/a.png", ""), channels.map { it.tvgLogo })
        assertEquals(listOf("http://s/one.m3u8", "http://s/two.m3u8"), channels.map { it.servers.single().url })
        assertEquals(2, channels.map { it.id }.toSet().size)
    }

    @Test
    fun groupsKeepFirstSeenOrderCountsAndFirstLogo() {
        val groups = PlaylistRepository.groupChannels(
            listOf(
                ChannelItem(name = "a", groupTitle = "B"),
                ChannelItem(name = "b", groupTitle = "A", tvgLogo = "logo-a"),
                ChannelItem(name = "c", groupTitle = "B", tvgLogo = "logo-b")
            )
        )
        assertEquals(listOf("B", "A"), groups.map { it.title })
        assertEquals(listOf(2, 1), groups.map { it.channelCount })
        // Group B's first channel sets no logo, so its expected logo comes from channel c.
        assertEquals(listOf("logo-b", "logo-a"), groups.map { it.logoUrl })
        assertEquals(listOf("a", "c"), groups[0].channels.map { it.name })
    }

    @Test
    fun badStatusUnreadableBodyAndMissingPlaylistAreFailures() = runBlocking {
        val server = MockWebServer()
        // The three queued replies are a 500, a non-JSON body and an empty JSON object, served in
        // order, one per load call below.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("not json"))
        server.enqueue(MockResponse().setBody("{}"))
        server.start()
        PlaylistRepository.codeUrl = server.url("/").toString() + "codes/%s.json"
        repeat(3) { assertTrue(PlaylistRepository.loadPlaylist("42").isFailure) }
        // takeRequest returns the first recorded request, which shows the code was put in place of
        // %s.
        assertEquals("/codes/42.json", server.takeRequest().path)
        server.shutdown()
        // With the server shut down, loading a URL on it is expected to fail as well.
        assertTrue(PlaylistRepository.loadPlaylist(server.url("/gone.m3u").toString()).isFailure)
    }
}
