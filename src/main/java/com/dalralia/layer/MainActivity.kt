/*
 * Hosts the whole app in one Compose tree, where a remembered Screen value picks what is shown and
 * each screen's callbacks assign a new Screen to navigate. Playlist state lives in remembered
 * state: groups, groups loaded under code "1010", the loading flag, error text and the current
 * code. It is filled from PlaylistCache at first composition or by loadPlaylist, which reports
 * back through lambdas and also persists results. A one-time update check can open UpdateDialog,
 * whose button runs downloadAndInstallApk on an IO coroutine that hops to the main thread for
 * progress and install.
 */
package com.dalralia.layer

import android.Manifest
import android.app.PictureInPictureParams
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dalralia.layer.model.ChannelItem
import com.dalralia.layer.model.GroupItem
import com.dalralia.layer.model.ServerItem
import com.dalralia.layer.repository.PlaylistRepository
import com.dalralia.layer.ui.components.M3uInputDialog
import com.dalralia.layer.ui.components.UpdateDialog
import com.dalralia.layer.ui.screens.GroupDetailScreen
import com.dalralia.layer.ui.screens.InitialScreen
import com.dalralia.layer.ui.screens.MainScreen
import com.dalralia.layer.ui.screens.PlayerScreen
import com.dalralia.layer.ui.screens.PrivacyScreen
import com.dalralia.layer.ui.theme.RedjoBackground
import com.dalralia.layer.ui.theme.RedjoTheme
import com.dalralia.layer.util.PlaylistCache
import com.dalralia.layer.util.Telemetry
import com.dalralia.layer.util.UpdateChecker
import com.dalralia.layer.util.UpdateConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class MainActivity : ComponentActivity() {

    // Track Picture-in-Picture state to adapt UI dynamically
    var isInPipMode by mutableStateOf(false)
        /**
         * Only onPictureInPictureModeChanged writes this. Because it is snapshot state, each
         * change recomposes PlayerScreen with the new isPipMode value.
         */
        private set

    /**
     * Kept on the activity rather than inside setContent because onUserLeaveHint, which runs
     * outside composition, reads it. Only the LaunchedEffect keyed on currentScreen writes it.
     */
    private var isPlayingScreen by mutableStateOf(false)

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires. The result lambda is empty, so granting or denying
     * changes nothing in the app's flow.
     */
    private val requestNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        // Notification permission result
    }

    /**
     * Ad setup, the permission request and launch telemetry run before setContent, so each happens
     * once per activity creation rather than on every recomposition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ads
        AdConfig.initialize(this)

        // Request notification permission on Android 13+
        requestNotificationPermission()
        
        // Log app launch event (once per startup)
        Telemetry.logAppLaunch()

        setContent {
            RedjoTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = RedjoBackground
                ) {
                    // Determine flow startup state
                    val isPrivacyAccepted = remember { PlaylistCache.isPrivacyAccepted(this@MainActivity) }
                    // The start screen is picked once from the stored privacy flag: accepted goes
                    // to Initial, otherwise Privacy. Every later screen change is a plain
                    // assignment to this variable.
                    var currentScreen by remember {
                        mutableStateOf<Screen>(
                            if (isPrivacyAccepted) Screen.Initial else Screen.Privacy
                        )
                    }

                    // In-memory caches
                    var groupsState by remember { mutableStateOf<List<GroupItem>>(emptyList()) }
                    // Holds groups loaded under code "1010". When it is non-empty, Main and Player
                    // show these instead of groupsState through the ifEmpty fallback. loadPlaylist
                    // empties it for any other code.
                    var hiddenGroupsState by remember { mutableStateOf<List<GroupItem>>(emptyList()) }
                    var isLoading by remember { mutableStateOf(false) }
                    // Null means no message. loadPlaylist clears it when a load starts and sets "0
                    // channels" on failure, and InitialScreen shows it as its status text.
                    var errorMessage by remember { mutableStateOf<String?>(null) }
                    // Seeded from the stored code so the screens and the code dialog show it
                    // before the restoring LaunchedEffect below has run.
                    var currentCodeOrUrl by remember { mutableStateOf(PlaylistCache.getLastCode(this@MainActivity)) }
                    var showCodeDialog by remember { mutableStateOf(false) }

                    // Version update state
                    var updateConfig by remember { mutableStateOf<UpdateConfig?>(null) }
                    var isDownloadingUpdate by remember { mutableStateOf(false) }
                    // Holds a fraction from 0 to 1. downloadAndInstallApk sets 0.1 at start, then
                    // bytes read divided by content length; 4 MB read of 16 MB gives 0.25.
                    var downloadProgress by remember { mutableFloatStateOf(0f) }

                    // Automatic background check on version
                    LaunchedEffect(Unit) {
                        // Keyed on Unit, so it runs once for this composition. A null result
                        // leaves updateConfig null and no dialog appears.
                        val config = UpdateChecker.checkForUpdate(12)
                        if (config != null) {
                            updateConfig = config
                        }
                    }

                    LaunchedEffect(currentScreen) {
                        // Reruns on every navigation. Initial to Player sets the flag true, and
                        // Player back to GroupDetail sets it false, which stops the automatic PiP
                        // in onUserLeaveHint.
                        isPlayingScreen = currentScreen is Screen.Player
                    }

                    // Built-in demo catalog
                    val demoChannels = remember {
                        // Four fixed channels, all in group "Other". The first has two servers and
                        // the rest have one each. Only the onLoadDemo callback uses them.
                        listOf(
                            ChannelItem(
                                id = "demo-1",
                                name = "Big Buck Bunny (Mux demo)",
                                groupTitle = "Other",
                                servers = listOf(
                                    ServerItem(name = "Server 1", url = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"),
                                    ServerItem(name = "Server 2", url = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"),
                                ),
                            ),
                            ChannelItem(
                                id = "demo-2",
                                name = "Apple BipBop Advanced (fMP4 sample)",
                                groupTitle = "Other",
                                servers = listOf(
                                    ServerItem(name = "Server 1", url = "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_16x9/bipbop_16x9_variant.m3u8"),
                                ),
                            ),
                            ChannelItem(
                                id = "demo-3",
                                name = "Apple BipBop 4x3 (sample)",
                                groupTitle = "Other",
                                servers = listOf(
                                    ServerItem(name = "Server 1", url = "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8"),
                                ),
                            ),
                            ChannelItem(
                                id = "demo-4",
                                name = "Tears of Steel (Unified Streaming demo)",
                                groupTitle = "Other",
                                servers = listOf(
                                    ServerItem(name = "Server 1", url = "https://demo.unified-streaming.com/k8s/features/stable/video/tears-of-steel/tears-of-steel.ism/.m3u8"),
                                ),
                            ),
                        )
                    }
                    val demoGroups = remember(demoChannels) {
                        // Wraps the demo channels in a single group whose channelCount is the list
                        // size, 4, and whose logoUrl is empty.
                        listOf(GroupItem(title = "Other", logoUrl = "", channelCount = demoChannels.size, channels = demoChannels))
                    }

                    // Load cache and code at first composition start
                    LaunchedEffect(Unit) {
                        // Restores the last session. A blank stored code does nothing, and the
                        // user stays on whatever screen was chosen above.
                        val storedCode = PlaylistCache.getLastCode(this@MainActivity)
                        val cachedGroups = PlaylistCache.loadGroupsCache(this@MainActivity)

                        if (storedCode.isNotBlank()) {
                            currentCodeOrUrl = storedCode
                            if (cachedGroups.isNotEmpty()) {
                                // With cached groups present, "1010" puts them in
                                // hiddenGroupsState and jumps to Main. Any other code, for example
                                // "Demo" saved by onLoadDemo, fills groupsState and leaves the
                                // screen unchanged.
                                if (storedCode == "1010") {
                                    hiddenGroupsState = cachedGroups
                                    currentScreen = Screen.Main
                                } else {
                                    groupsState = cachedGroups
                                }
                            } else {
                                // A stored code with an empty cache triggers a fresh network load.
                                // The callbacks match every other call site; only the code
                                // argument differs.
                                loadPlaylist(
                                    context = this@MainActivity,
                                    activity = this@MainActivity,
                                    onLoading = { isLoading = it },
                                    onError = { errorMessage = it },
                                    onSetCode = { currentCodeOrUrl = it },
                                    onSetHidden = { hiddenGroupsState = it },
                                    onNavigateMain = { currentScreen = Screen.Main },
                                    onSetVisible = { groupsState = it },
                                    code = storedCode
                                )
                            }
                        }
                    }

                    // Version update dialog
                    val activeUpdateConfig = updateConfig
                    // The non-null local keeps the smart cast valid inside the lambdas below.
                    // Dismissing sets updateConfig to null, which removes the dialog, and nothing
                    // in this composition re-runs the check.
                    if (activeUpdateConfig != null) {
                        UpdateDialog(
                            config = activeUpdateConfig,
                            isDownloading = isDownloadingUpdate,
                            downloadProgress = downloadProgress,
                            onUpdateClick = {
                                downloadAndInstallApk(
                                    context = this@MainActivity,
                                    activity = this@MainActivity,
                                    apkUrl = activeUpdateConfig.apk_url,
                                    onProgress = { downloadProgress = it },
                                    onDownloading = { isDownloadingUpdate = it },
                                    onInstall = { file ->
                                        UpdateChecker.installApk(this@MainActivity, file)
                                    }
                                )
                            },
                            onDismissClick = { updateConfig = null }
                        )
                    }

                    // The dialog hides itself before loadPlaylist starts, so the loading state
                    // shows on the screen underneath.
                    if (showCodeDialog) {
                        M3uInputDialog(
                            initialCode = currentCodeOrUrl,
                            onDismiss = { showCodeDialog = false },
                            onLoad = { newCode ->
                                showCodeDialog = false
                                loadPlaylist(
                                    context = this@MainActivity,
                                    activity = this@MainActivity,
                                    onLoading = { isLoading = it },
                                    onError = { errorMessage = it },
                                    onSetCode = { currentCodeOrUrl = it },
                                    onSetHidden = { hiddenGroupsState = it },
                                    onNavigateMain = { currentScreen = Screen.Main },
                                    onSetVisible = { groupsState = it },
                                    code = newCode
                                )
                            }
                        )
                    }

                    // Binding the value to screen lets the branches read the data carried by
                    // GroupDetail and Player.
                    when (val screen = currentScreen) {
                        is Screen.Privacy -> {
                            // The accepted flag is persisted before moving to Initial, so the next
                            // launch starts at Initial.
                            PrivacyScreen(
                                onAccept = {
                                    PlaylistCache.setPrivacyAccepted(this@MainActivity, true)
                                    currentScreen = Screen.Initial
                                }
                            )
                        }
                        is Screen.Initial -> {
                            // Falls back to the stored code when the in-memory code is blank.
                            val activeCode = if (currentCodeOrUrl.isBlank()) PlaylistCache.getLastCode(this@MainActivity) else currentCodeOrUrl
                            // onLoadDemo skips loadPlaylist entirely: it sets the demo groups,
                            // saves "Demo" as the last code and caches the groups, so the next
                            // launch restores them through the cache path. Channel picks here
                            // create a Player with fromInitial set to true, so back returns to
                            // Initial.
                            InitialScreen(
                                inputSource = activeCode,
                                groups = groupsState,
                                isLoading = isLoading,
                                statusMessage = errorMessage,
                                onLoadCodeOrUrl = { code ->
                                    loadPlaylist(
                                        context = this@MainActivity,
                                        activity = this@MainActivity,
                                        onLoading = { isLoading = it },
                                        onError = { errorMessage = it },
                                        onSetCode = { currentCodeOrUrl = it },
                                        onSetHidden = { hiddenGroupsState = it },
                                        onNavigateMain = { currentScreen = Screen.Main },
                                        onSetVisible = { groupsState = it },
                                        code = code
                                    )
                                },
                                onLoadDemo = {
                                    groupsState = demoGroups
                                    errorMessage = null
                                    currentCodeOrUrl = "Demo"
                                    PlaylistCache.saveLastCode(this@MainActivity, "Demo")
                                    PlaylistCache.saveGroupsCache(this@MainActivity, demoGroups)
                                },
                                onChannelSelected = { channel, groupChannels ->
                                    AdConfig.showInterstitial(this@MainActivity)
                                    val firstUrl = channel.servers.firstOrNull()?.url ?: ""
                                    Telemetry.logStreamPlay(channel.name, channel.groupTitle, firstUrl)
                                    currentScreen = Screen.Player(channel, groupChannels, fromInitial = true)
                                }
                            )
                        }

                        is Screen.Main -> {
                            // Back from Main returns to Initial
                            BackHandler {
                                currentScreen = Screen.Initial
                            }
                            // Hidden groups win when present. After loading "1010" with 5 groups,
                            // those 5 show even if groupsState still holds an earlier list.
                            val displayGroups = hiddenGroupsState.ifEmpty { groupsState }
                            // A blank code is shown to MainScreen as "1010".
                            val activeCode = currentCodeOrUrl.ifBlank { "1010" }
                            // The menu button returns to Initial and the change-code button opens
                            // M3uInputDialog. Opening a group shows an interstitial before
                            // navigating.
                            MainScreen(
                                groups = displayGroups,
                                code = activeCode,
                                isLoading = isLoading,
                                onShowMenu = {
                                    currentScreen = Screen.Initial
                                },
                                onChangeCode = {
                                    showCodeDialog = true
                                },
                                onNavigateToDetail = { group ->
                                    AdConfig.showInterstitial(this@MainActivity)
                                    currentScreen = Screen.GroupDetail(group)
                                }
                            )
                        }

                        is Screen.GroupDetail -> {
                            BackHandler {
                                // Back from a group always returns to Main, not to Initial.
                                currentScreen = Screen.Main
                            }
                            // Unlike the Initial path, no fromInitial argument is passed here. The
                            // group's full channel list goes to the player as
                            // currentGroupChannels.
                            GroupDetailScreen(
                                group = screen.group,
                                onBack = {
                                    currentScreen = Screen.Main
                                },
                                onNavigateToPlayer = { channel ->
                                    AdConfig.showInterstitial(this@MainActivity)
                                    val firstUrl = channel.servers.firstOrNull()?.url ?: ""
                                    Telemetry.logStreamPlay(channel.name, screen.group.title, firstUrl)
                                    currentScreen = Screen.Player(channel, screen.group.channels)
                                }
                            )
                        }

                        is Screen.Player -> {
                            val displayGroups = hiddenGroupsState.ifEmpty { groupsState }
                            // The group title is matched ignoring case, so a channel whose
                            // groupTitle is "news" finds group "News". With no match, back falls
                            // through to Main.
                            val parentGroup = displayGroups.find { it.title.equals(screen.channel.groupTitle, ignoreCase = true) }
                            // Back checks fromInitial first, then the parent group, then Main.
                            // onBack below repeats the same order, so both exits land on the same
                            // screen.
                            BackHandler {
                                if (screen.fromInitial) {
                                    currentScreen = Screen.Initial
                                } else if (parentGroup != null) {
                                    currentScreen = Screen.GroupDetail(parentGroup)
                                } else {
                                    currentScreen = Screen.Main
                                }
                            }
                            // Switching channels inside the player keeps the original list and
                            // fromInitial, so back still returns to where playback started.
                            PlayerScreen(
                                channel = screen.channel,
                                currentGroupChannels = screen.currentGroupChannels,
                                isPipMode = isInPipMode,
                                onEnterPip = { enterPipMode() },
                                onBack = {
                                    if (screen.fromInitial) {
                                        currentScreen = Screen.Initial
                                    } else if (parentGroup != null) {
                                        currentScreen = Screen.GroupDetail(parentGroup)
                                    } else {
                                        currentScreen = Screen.Main
                                    }
                                },
                                onChannelSelected = { selectedChannel ->
                                    val firstUrl = selectedChannel.servers.firstOrNull()?.url ?: ""
                                    Telemetry.logStreamPlay(selectedChannel.name, selectedChannel.groupTitle, firstUrl)
                                    currentScreen = Screen.Player(selectedChannel, screen.currentGroupChannels, screen.fromInitial)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Automatically switch playing stream into PiP mode when
     * the user leaves the application (presses Home / Recents).
     */
    override fun onUserLeaveHint() {
        // super runs first. PiP starts only while the Player screen is active.
        super.onUserLeaveHint()
        if (isPlayingScreen) {
            enterPipMode()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Updating this snapshot state recomposes PlayerScreen so it can adapt to the PiP window.
        this.isInPipMode = isInPictureInPictureMode
    }

    fun enterPipMode() {
        // PictureInPictureParams exists only from API 26; below that this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The window always uses a fixed 16:9 ratio, whatever the stream's own size.
            val aspectRatio = Rational(16, 9)
            val pipParams = PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
                .build()
            enterPictureInPictureMode(pipParams)
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. The request is launched
        // only when the permission is not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Loads a playlist by code or URL and updates the UI state
     */
    private fun loadPlaylist(
        context: Context,
        activity: MainActivity,
        onLoading: (Boolean) -> Unit,
        onError: (String?) -> Unit,
        onSetCode: (String) -> Unit,
        onSetHidden: (List<GroupItem>) -> Unit,
        onNavigateMain: () -> Unit,
        onSetVisible: (List<GroupItem>) -> Unit,
        code: String
    ) {
        // An empty or whitespace-only code returns before any state changes.
        if (code.trim().isEmpty()) return

        val codeTrimmed = code.trim()
        // Loading turns on, the error clears, and the code is set and persisted before the network
        // call. A load that later fails still leaves the new code saved.
        onLoading(true)
        onError(null)
        onSetCode(codeTrimmed)
        // For any code but "1010", the hidden list is emptied at once, so Main and Player fall
        // back to groupsState.
        if (codeTrimmed != "1010") onSetHidden(emptyList())
        PlaylistCache.saveLastCode(context, codeTrimmed)

        // Use Lifecycle scope for clean and safe loading
        activity.lifecycleScope.launch {
            // lifecycleScope runs on the main dispatcher and is cancelled when the activity is
            // destroyed. The callbacks therefore update Compose state on the main thread after the
            // repository result arrives.
            val loadResult = PlaylistRepository.loadPlaylist(codeTrimmed)
            loadResult.onSuccess { groups ->
                onLoading(false)
                // Success with "1010" fills the hidden list, caches it and navigates to Main. Any
                // other code fills the visible list and caches it without navigating.
                if (codeTrimmed == "1010") {
                    onSetHidden(groups)
                    // Cache the playlist body
                    PlaylistCache.saveGroupsCache(context, groups)
                    // Navigate directly into MainScreen after fetching hidden/1010 packages
                    onNavigateMain()
                } else {
                    onSetVisible(groups)
                    // Cache the playlist body
                    PlaylistCache.saveGroupsCache(context, groups)
                }
            }.onFailure {
                // On failure the visible groups are emptied and the status becomes "0 channels".
                // The hidden list is not touched here.
                onLoading(false)
                onSetVisible(emptyList())
                onError("0 channels")
            }
        }
    }

    /**
     * Downloads the update APK and triggers its installation
     */
    private fun downloadAndInstallApk(
        context: Context,
        activity: MainActivity,
        apkUrl: String,
        onProgress: (Float) -> Unit,
        onDownloading: (Boolean) -> Unit,
        onInstall: (File) -> Unit
    ) {
        // A blank URL returns before the dialog switches to its downloading state.
        if (apkUrl.isBlank()) return
        
        onDownloading(true)
        // Starting at 0.1 gives the indicator a visible value before the first chunk arrives.
        onProgress(0.1f) // Start spinning

        // The IO dispatcher carries the blocking execute call and the file writes. Each UI
        // callback below switches to Main explicitly.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val request = Request.Builder().url(apkUrl).build()
                val response = client.newCall(request).execute()
                // A non-success status becomes an IOException, so the catch below shows a toast
                // such as "Update download failed: HTTP 404".
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code}")
                }
                val body = response.body ?: return@launch

                // Download APK to cache directory
                val outputFile = File(context.cacheDir, "RedjoApp-update.apk")
                
                // The file goes to a fixed name in cacheDir, so each download overwrites the
                // previous one.
                val inputStream = body.byteStream()
                val outputStream = FileOutputStream(outputFile)
                
                // contentLength is -1 when the server sends no length. In that case progress is
                // never updated and stays at 0.1.
                val contentLength = body.contentLength()
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var totalBytesRead = 0L

                try {
                    // read returns -1 at end of stream. The also block stores each chunk's size in
                    // bytesRead before the comparison.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        if (contentLength > 0) {
                            // After 8192 bytes of an 81920-byte body, progress is 0.1.
                            val progress = totalBytesRead.toFloat() / contentLength.toFloat()
                            // Each chunk suspends until the main thread applies the progress, so
                            // UI updates stay in order with the reads.
                            withContext(Dispatchers.Main) {
                                onProgress(progress)
                            }
                        }
                    }

                    outputStream.flush()
                } finally {
                    // Both streams close even if a read or write throws. The exception then
                    // reaches the outer catch.
                    outputStream.close()
                    inputStream.close()
                }

                // Switch to UI thread to trigger installation
                withContext(Dispatchers.Main) {
                    // The downloading state is cleared before install starts, so the dialog no
                    // longer shows progress.
                    onDownloading(false)
                    onInstall(outputFile)
                }
            } catch (e: Exception) {
                // Any exception in the download lands here, including the HTTP status failure. The
                // flag reset and toast run on the main thread.
                withContext(Dispatchers.Main) {
                    onDownloading(false)
                    Toast.makeText(context, "Update download failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
