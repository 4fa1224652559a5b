/*
 * Keeps one shared composable lambda for the video-on-demand details screen that draws
 * VodDetailsSpacer.
 */
package com.obteria.tvfellow.vod

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$VodDetailsKt` {
    /**
     * Takes no receiver, only the Composer and an Int, so it fits any plain composable content
     * slot.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -31221952,
            false,
            VodDetailsSpacer
        ) as Function2<Composer, Int, Unit>
}
