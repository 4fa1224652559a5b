package com.obteria.com.vanek_core.viewmodel.all

import timber.log.Timber

/**
 * Logs a failed start of a channel at error level and does not rethrow it.
 */
internal object StartChannelErrorLogger : (Throwable) -> Unit {
    override fun invoke(exception: Throwable) {
        Timber.e(exception)
    }
}
