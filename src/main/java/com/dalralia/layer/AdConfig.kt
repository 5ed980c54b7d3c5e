package com.dalralia.layer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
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

/**
 * The app's side of its web ad network, which is not rebuilt here: the banner and the interstitial
 * are web pages, and their addresses are settings whose defaults are the stand-in pages of stubs/.
 */
object AdConfig {
    var bannerUrl = "http://localhost:8765/ads/banner.html"
    var interstitialUrl = "http://localhost:8765/ads/interstitial.html"

    // Both ad pages keep the network's cookies between loads.
    fun initialize(context: Context) {
        CookieManager.getInstance().setAcceptCookie(true)
    }

    fun createBannerWebView(context: Context): WebView = adWebView(context, bannerUrl)

    /**
     * Covers the whole activity with the interstitial page until the user taps Close.
     */
    fun showInterstitial(activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val root = FrameLayout(activity)
        root.addView(adWebView(activity, interstitialUrl))
        root.addView(
            Button(activity).apply {
                text = "Close"
                setOnClickListener { dialog.dismiss() }
            },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
        )
        dialog.setContentView(root)
        dialog.show()
    }

    private fun adWebView(context: Context, url: String) = WebView(context).apply {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()
        loadUrl(url)
    }
}
