package com.obteria.tvfellow.vod

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Blocks of the ComposableSingletons$VodDetailsKt and ComposableSingletons$VodSeriesDetailsKt.
// This file must not be named VodDetails.kt or VodSeriesDetails.kt: the Compose compiler would then
// emit classes of those names a second time.

internal val VodDetailsSpacer: @Composable () -> Unit = {
    Spacer(modifier = Modifier.height(10.dp))
}

internal val VodSeriesDetailsItemSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(10.dp))
}

internal val VodSeriesDetailsSpacer: @Composable () -> Unit = {
    Spacer(modifier = Modifier.height(10.dp))
}
