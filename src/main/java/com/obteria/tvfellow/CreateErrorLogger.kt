/*
 * Callback that logs any throwable it receives through Timber at error level.
 */
package com.obteria.tvfellow

import timber.log.Timber

internal object CreateErrorLogger : (Throwable) -> Unit {
    override fun invoke(exception: Throwable) {
        Timber.e(exception)
    }
}
