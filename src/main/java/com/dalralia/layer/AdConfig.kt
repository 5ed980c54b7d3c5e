package com.dalralia.layer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

// ─── Banner Publicidad ───────────────────────────────────────────────────────

@Composable
fun AdsterraBanner(modifier: Modifier = Modifier) {
    // The bar spans the full width and adds navigation-bar padding, so the ad stays above the
    // system navigation bar while the 320x50 slot stays centred.
    Box(modifier = modifier.fillMaxWidth().background(Color(0xFF2A080E)).navigationBarsPadding().padding(vertical = 4.dp),
        contentAlignment = Alignment.Center) {
        // The factory runs once, when the view is first created, so recompositions reuse the same
        // WebView and do not reload the banner.
        AndroidView(
            factory = { ctx -> AdConfig.createBannerWebView(ctx) },
            modifier = Modifier.width(320.dp).height(50.dp)
        )
    }
}
