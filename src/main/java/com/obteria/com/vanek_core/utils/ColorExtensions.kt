package com.obteria.com.vanek_core.utils

import androidx.compose.ui.graphics.Color

/**
 * An ARGB colour int (android.graphics.Color) as a Compose colour.
 */
fun Int.toComposeColor(): Color = Color(this)
