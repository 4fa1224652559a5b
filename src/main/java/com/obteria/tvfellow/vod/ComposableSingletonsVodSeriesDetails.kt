/*
 * Keeps two shared composable lambdas for the series details screen, each created once with the
 * object. One is for lazy-list items and one is for plain content.
 */
package com.obteria.tvfellow.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$VodSeriesDetailsKt` {
    /**
     * Uses a LazyItemScope receiver, so it can only run as the body of a lazy list item, for
     * example between episode rows.
     */
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            2136079035,
            false,
            VodSeriesDetailsItemSpacer
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Has no receiver, so it serves slots outside the lazy list; its key differs from lambda_1's.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            516025578,
            false,
            VodSeriesDetailsSpacer
        ) as Function2<Composer, Int, Unit>
}
