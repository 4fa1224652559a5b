/*
 * Keeps one shared composable lambda for the progress layout, created once with the object and
 * reused on every call instead of being rebuilt.
 */
package com.obteria.tvfellow.utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ProgressLayoutKt` {
    /**
     * Cast to a RowScope-receiver signature, so it works only as content for a row-scoped slot.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1182368785,
            false,
            TryAgainButtonContent
        ) as Function3<RowScope, Composer, Int, Unit>
}
