/*
 * Keeps two shared composable lambdas for the downloaded series details screen, created once with
 * the object. They mirror the online series screen but wrap the download-specific spacers.
 */
package com.obteria.tvfellow.vod.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$VodDownloadSeriesDetailsKt` {
    /**
     * Takes a LazyItemScope receiver, so it is only valid as the content of a lazy list item, and
     * it draws VodDownloadSeriesDetailsItemSpacer.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            2016914061,
            false,
            VodDownloadSeriesDetailsItemSpacer
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Has no receiver and takes only the Composer and an Int, so it fits ordinary composable slots
     * outside the list.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            438938379,
            false,
            VodDownloadSeriesDetailsSpacer
        ) as Function2<Composer, Int, Unit>
}
