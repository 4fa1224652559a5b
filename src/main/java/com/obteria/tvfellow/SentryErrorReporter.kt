/*
 * Sends a throwable to Sentry, setting the error level on the scope that wraps the capture.
 */
package com.obteria.tvfellow

import io.sentry.Sentry
import io.sentry.SentryLevel

internal object SentryErrorReporter : (Throwable) -> Unit {
    override fun invoke(exception: Throwable) {
        Sentry.withScope { scope ->
            scope.level = SentryLevel.ERROR

            Sentry.captureException(exception)
        }
    }
}
