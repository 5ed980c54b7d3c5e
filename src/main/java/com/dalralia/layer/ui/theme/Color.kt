/*
 * Fixed colours for the app's dark red palette, used by the dark colour scheme.
 */
package com.dalralia.layer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is written as 0xAARRGGBB, and all of them are fully opaque.
 */
val RedjoBackground = Color(0xFF4A0E17)
val RedjoCardBg = Color(0xFF5E1722)
val RedjoCardBorder = Color(0xFF6E1C2A)
val RedjoHeaderBg = Color(0xFF3D0B12)
val RedjoWhite = Color(0xFFFFFFFF)
val RedjoTextSecondary = Color(0xFFD4B3B8)
val RedjoPillBg = Color(0xFF691B27)
val RedjoSearchBg = Color(0xFF380910)
val RedjoPlayRed = Color(0xFFC62828)
