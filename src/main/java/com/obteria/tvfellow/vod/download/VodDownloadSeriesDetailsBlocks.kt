package com.obteria.tvfellow.vod.download

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Blocks of the ComposableSingletons$VodDownloadSeriesDetailsKt. This file must not be
// named VodDownloadSeriesDetails.kt: the Compose compiler would then emit that class a second time.

internal val VodDownloadSeriesDetailsItemSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(10.dp))
}

internal val VodDownloadSeriesDetailsSpacer: @Composable () -> Unit = {
    Spacer(modifier = Modifier.height(10.dp))
}
