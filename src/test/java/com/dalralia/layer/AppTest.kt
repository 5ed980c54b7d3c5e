package com.dalralia.layer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dalralia.layer.repository.PlaylistRepository
import com.dalralia.layer.util.PlaylistCache
import com.dalralia.layer.util.UpdateChecker
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = MockWebServer()
    private val responses = mutableMapOf<String, MockResponse>()
    private val requested = java.util.concurrent.CopyOnWriteArrayList<String>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private val m3u = """
        #EXTM3U
        #EXTINF:-1 group-title="Movies",Movie One
        http://localhost/m1.m3u8
        #EXTINF:-1 group-title="Music",Song
        http://localhost/s.m3u8
        #EXTINF:-1 group-title="Movies",Movie Two
        http://localhost/m2.m3u8
    """.trimIndent()

    private val code1010 = """{"playlist": {"channels": [
        {"id": "n1", "name": "News One", "group_title": "News", "servers": [{"url": "http://localhost/n1.m3u8"}]},
        {"id": "s1", "name": "Sport One", "group_title": "Sports", "servers": [{"url": "http://localhost/s1.m3u8"}]},
        {"id": "n2", "name": "News Two", "group_title": "News", "servers": [{"url": "http://localhost/n2.m3u8"}]}]}}"""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requested += request.path
                return responses[request.path] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        PlaylistRepository.codeUrl = server.url("/").toString() + "codes/%s.json"
        UpdateChecker.configUrl = server.url("/update.json").toString()
        responses["/list.m3u"] = MockResponse().setBody(m3u)
        responses["/codes/1010.json"] = MockResponse().setBody(code1010)
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        server.shutdown()
    }

    private fun launch(privacyAccepted: Boolean = true) {
        PlaylistCache.setPrivacyAccepted(ApplicationProvider.getApplicationContext(), privacyAccepted)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun load(source: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(source)
        compose.onNodeWithText("Load").performClick()
    }

    private fun open1010() {
        launch()
        load("1010")
        waitFor("Code: 1010")
    }

    private fun activity(): MainActivity {
        lateinit var result: MainActivity
        scenario.onActivity { result = it }
        return result
    }

    private fun View.views(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    private inline fun <reified T : View> View.find(): List<T> = views().filterIsInstance<T>()

    private fun player() = activity().window.decorView.find<PlayerView>().single().player as ExoPlayer

    private fun playing() = player().currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun privacyIsAskedOnceThenInitialScreen() {
        launch(privacyAccepted = false)
        waitFor("Accept")
        compose.onNodeWithText("Accept").performClick()
        waitFor("Redjo")
        scenario.recreate()
        waitFor("Redjo")
        assertTrue(gone("Accept"))
    }

    @Test
    fun m3uUrlListsGroupsAndChannelCount() {
        launch()
        load(server.url("/list.m3u").toString())
        waitFor("3 channels.", substring = true)
        compose.onNodeWithText("Music").assertExists()
        compose.onNodeWithText("Movies").performClick()
        compose.onNodeWithText("Movie Two").assertExists()
    }

    @Test
    fun failingUrlShowsZeroChannelsAndBlankKeepsLoadDisabled() {
        launch()
        load(server.url("/missing.m3u").toString())
        waitFor("0 channels.", substring = true)
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("Load").assertIsNotEnabled()
    }

    @Test
    fun code1010LoadsItsJsonIntoMainScreen() {
        open1010()
        compose.onNodeWithText("News").assertExists()
        compose.onNodeWithText("2 channels").assertExists()
        compose.onNodeWithText("Sports").assertExists()
    }

    @Test
    fun demoListsTheOtherGroupWithFourChannels() {
        launch()
        compose.onNodeWithText("Load demo channels").performClick()
        waitFor("4 channels.", substring = true)
        compose.onNodeWithText("Other").performClick()
        compose.onNodeWithText("Tears of Steel (Unified Streaming demo)").assertExists()
    }

    @Test
    fun mainScreenSearchFiltersGroupsAndBackReturns() {
        open1010()
        assertEquals(AdConfig.bannerUrl, shadowOf(activity().window.decorView.find<WebView>().single()).lastLoadedUrl)
        compose.onNode(hasSetTextAction()).performTextInput(" spo")
        waitFor("Sports")
        assertTrue(gone("News"))
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Redjo")
    }

    @Test
    fun changeCodeSendsTheTypedCodeAndNeverABlankOne() {
        responses["/codes/2020.json"] = MockResponse().setBody(code1010.replace("News", "Kids"))
        open1010()
        compose.onNodeWithText("Change code").performClick()
        waitFor("Cancel")
        val field = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        field.performTextClearance()
        compose.onNodeWithText("Load").performClick()
        compose.onNodeWithText("Cancel").assertExists()
        field.performTextInput(" 2020 ")
        compose.onNodeWithText("Load").performClick()
        waitFor("Code: 2020")
        waitFor("Kids")
        assertTrue(gone("Cancel") && gone("News"))
        compose.waitUntil(5000) { "/codes/2020.json" in requested }
        assertEquals(listOf("/codes/1010.json", "/codes/2020.json"), requested.filter { it.startsWith("/codes/") })
    }

    @Test
    fun groupChannelOpensPlayerAfterInterstitialAndTelemetry() {
        open1010()
        compose.onNodeWithText("News").performClick()
        waitFor("News Two")
        compose.onNodeWithText("News One").performClick()
        compose.waitForIdle()
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        assertEquals(AdConfig.interstitialUrl, shadowOf(ad.window!!.decorView.find<WebView>().single()).lastLoadedUrl)
        assertTrue(ShadowLog.getLogsForTag("Telemetry").any {
            it.msg == "stream_play name=News One group=News url=http://localhost/n1.m3u8"
        })
        assertEquals("http://localhost/n1.m3u8", playing())
    }

    @Test
    fun playerSwitchesServersAndChannelsAndHandlesFullscreenPipAndClose() {
        launch()
        compose.onNodeWithText("Load demo channels").performClick()
        waitFor("Other")
        compose.onNodeWithText("Other").performClick()
        compose.onNodeWithText("Big Buck Bunny (Mux demo)").performClick()
        waitFor("Server 2")
        assertEquals("https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8", playing())
        compose.onNodeWithText("Server 2").performClick()
        compose.waitForIdle()
        assertTrue(playing().endsWith("BigBuckBunny.mp4"))

        compose.onNode(hasSetTextAction()).performTextInput("tears")
        waitFor("Tears of Steel (Unified Streaming demo)")
        assertTrue(gone("Apple BipBop 4x3 (sample)"))
        compose.onNodeWithText("Tears of Steel (Unified Streaming demo)").performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasText("Tears of Steel (Unified Streaming demo)") and isSelectable()).assertIsSelected()
        assertTrue(playing().endsWith("tears-of-steel.ism/.m3u8"))

        compose.onNodeWithContentDescription("Full Screen").performClick()
        compose.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity().requestedOrientation)
        compose.onNodeWithContentDescription("Exit Fullscreen").performClick()
        compose.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity().requestedOrientation)

        compose.onNodeWithContentDescription("Picture in Picture").performClick()
        assertTrue(activity().isInPictureInPictureMode)

        val player = player()
        compose.onNodeWithContentDescription("Close").performClick()
        waitFor("Other")
        assertTrue(player.isReleased)
    }

    @Test
    fun lastCodeAndListComeBackOnTheNextStart() {
        open1010()
        val requests = server.requestCount
        scenario.recreate()
        waitFor("Code: 1010")
        compose.onNodeWithText("Sports").assertExists()
        assertEquals(requests + 1, server.requestCount) // only the update check again
    }

    private fun update(version: Int, forced: Boolean) {
        responses["/update.json"] = MockResponse().setBody(
            """{"latest_version_code": $version, "latest_version_name": "2.0", "force_update": $forced,
               "apk_url": "${server.url("/app.apk")}"}"""
        )
        responses["/app.apk"] = MockResponse().setBody(Buffer().write(ByteArray(20000) { it.toByte() }))
        launch()
    }

    @Test
    fun newerVersionDownloadsAndHandsTheApkToTheInstaller() {
        update(13, forced = false)
        waitFor("Update Now")
        compose.onNodeWithText("Later").assertExists()
        compose.onNodeWithText("Update Now").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var intent: Intent? = null
        compose.waitUntil(5000) {
            compose.waitForIdle()
            intent = app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } ?: intent
            intent != null
        }
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        assertEquals("content", intent!!.data!!.scheme)
        assertTrue(intent!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun sameVersionShowsNoDialogAndForcedHasNoLater() {
        update(12, forced = true)
        compose.waitUntil(5000) { server.requestCount > 0 }
        compose.waitForIdle()
        assertTrue(gone("Update Now"))
        scenario.close()
        update(14, forced = true)
        waitFor("Update Now")
        assertTrue(gone("Later"))
    }
}
