package com.obteria.com.vanek_core.viewmodel.mobile

import timber.log.Timber

/**
 * Logs a failed load of the saved users at error level; used as the error consumer of that load.
 */
class UserLoadErrorHandler(exception: Throwable) {
    init {
        Timber.e(exception)
    }
}
